/*
 * Stand-in for Umeng push (com.umeng.message.UTrack), which no registry here serves: the callback
 * type of PushAgent's calls.
 */
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
