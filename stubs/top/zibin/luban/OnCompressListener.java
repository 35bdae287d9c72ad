// Part of a small working replacement for the Luban image compressor (not served here): the
// listener Luban calls on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
