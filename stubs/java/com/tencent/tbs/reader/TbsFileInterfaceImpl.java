// Stand-in for the Tencent TBS file reader (com.tencent.tbs.reader), written from the app's
// calls: the engine entry points. No office renderer is rebuilt: an opened file is shown as its
// name and size in a TbsReaderView.
package com.tencent.tbs.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsFileInterfaceImpl {
    private static final List<String> DOCUMENT_EXTS =
            Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    private static TbsFileInterfaceImpl instance;

    private TbsReaderView shown;

    private TbsFileInterfaceImpl() {
    }

    public static synchronized TbsFileInterfaceImpl getInstance() {
        if (instance == null) {
            instance = new TbsFileInterfaceImpl();
        }
        return instance;
    }

    /** No license is checked by the stand-in. */
    public static void setLicenseKey(String key) {
    }

    /** Nothing to load: the stand-in engine is always there. */
    public static void fileEnginePreCheck(Context context) {
    }

    /** 0: the engine is ready. */
    public static int initEngine(Context context) {
        return 0;
    }

    /** True for the document types the reader opens: doc(x), xls(x), ppt(x), pdf and txt. */
    public static boolean canOpenFileExt(String ext) {
        return ext != null && DOCUMENT_EXTS.contains(ext.toLowerCase(Locale.ROOT));
    }

    /**
     * Shows the file named by the "filePath" entry of params in a TbsReaderView, inside parent, or
     * when parent is null over the activity's content, "set_content_view_height" pixels high at
     * the bottom (all of it when 0). Returns false, showing nothing, when the file does not exist.
     */
    public boolean openFileReader(Context context, Bundle params, ITbsReaderCallback callback,
                                  FrameLayout parent) {
        String path = params == null ? null : params.getString("filePath");
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        closeFileReader();
        // The stand-in reader has no actions (page turns, close button) to report to callback.
        TbsReaderView view = new TbsReaderView(context, null);
        view.show(new File(path));
        int height = params.getInt("set_content_view_height", 0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        if (parent != null) {
            parent.addView(view, lp);
        } else if (context instanceof Activity) {
            ((Activity) context).addContentView(view, lp);
        } else {
            return false;
        }
        shown = view;
        return true;
    }

    /** Takes the shown file off the screen. */
    public void closeFileReader() {
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }
}
