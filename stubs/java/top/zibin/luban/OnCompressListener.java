/*
 * Stand-in for top.zibin:Luban (top.zibin.luban.OnCompressListener), which no Maven registry here
 * serves. All three are called on the main thread.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
