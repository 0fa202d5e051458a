/* Stand-in for the classroom SDK's double-teacher push (not the real SDK): every speaker is to go down. */
package com.bokecc.sskt.base.callback;

public interface OnDoubleTeacherSpeakDown {
    void doubleTeacherSpeakDown();
}
