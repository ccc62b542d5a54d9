package net;

import okhttp3.Call;

/**
 * One prepared HTTP call and the type its JSON reply is read into. The call is null when the
 * request could not be built (e.g. no address was set); error then says why.
 */
public class ApiCall<T> {
    final Call call;
    final Class<T> type;
    final String error;

    public ApiCall(Call call, Class<T> type, String error) {
        this.call = call;
        this.type = type;
        this.error = error;
    }
}
