// Part of a small working replacement for the Luban image compressor (not served here): decides
// per path whether the image is compressed (true) or handed back as it is (false).
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
