// Stand-in for the Tencent TBS file reader (com.tencent.tbs.reader), written from the app's
// calls: the reader view. No office renderer is rebuilt, so it shows the file's name and size.
package com.tencent.tbs.reader;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class TbsReaderView extends FrameLayout {

    /** Actions of the reader reported to the app; the stand-in reader has none to report. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final TextView text;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        setBackgroundColor(Color.WHITE);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the file's name and size. */
    void show(File file) {
        text.setText(file.getName() + "\n" + Formatter.formatFileSize(getContext(), file.length()));
    }
}
