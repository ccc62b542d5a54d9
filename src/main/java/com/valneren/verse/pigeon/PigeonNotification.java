// Written by hand in the style of Pigeon's Java output (the generated file is not in the repo):
// the push and page kinds shared with Dart. The order matters: a push's notification ids are
// built from PushType's ordinal.
package com.valneren.verse.pigeon;

public class PigeonNotification {

  public enum PushType {
    RESIDENT,
    DAILY,
    DAY,
    NIGHT,
    MORNING_WISH,
    NIGHT_WISH,
    READ_BIBLE,
    QUIZ,
    PLAN,
    PLAN_OFF
  }

  public enum PageType {
    HOME,
    WISH,
    AMEN,
    VERSE,
    DAY,
    NIGHT,
    PLAN,
    PLAN_DETAIL,
    QUIZ,
    READ_BIBLE
  }
}
