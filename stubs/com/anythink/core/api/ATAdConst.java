// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATAdConst): the currency of a custom network's bid price.
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY { USD }
}
