// Stand-in for the Tencent TBS file reader (com.tencent.tbs.reader), written from the app's
// calls: the callback given to TbsFileInterfaceImpl.openFileReader.
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
    void onCallBackAction(Integer actionType, Object args, Object result);
}
