package cn.org.bjca.anysign.android.api.exceptions;

import cn.org.bjca.anysign.exceptions.BJCAAnySignFileManager;

/**
 * 文件读写工具，即BJCAAnySignFileManager
 */
public class FileManager extends BJCAAnySignFileManager {
}
