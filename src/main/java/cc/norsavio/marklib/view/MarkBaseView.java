/*
 * Builds the editing area in code: a row of text buttons on top and a MarkWebView filling the
 * rest, with each tap passed on as a page command. The constructor pairs LABELS with Type by
 * position, tags each button with its Type and stores it in tools. onClick reads that tag back to
 * pick the command, and setHide looks buttons up in the same map.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.norsavio.marklib.web.MarkWebView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Markdown 编辑区: 上方工具栏, 下方编辑页面 (MarkWebView); 工具的命令交给页面
 */
public class MarkBaseView extends LinearLayout implements View.OnClickListener {
    /**
     * 工具; 扫描(SCAN)和手写(DRAW)工具不在此版本中, 隐藏它们不做任何事
     */
    public enum Type {
        BOLD, ITALIC, HEAD, LIST, QUOTE, CODE, UNDO, REDO, SCAN, DRAW
    }

    /**
     * Matched to Type by index, so the order must follow the enum. With eight labels the loop
     * makes buttons only for BOLD through REDO, and SCAN and DRAW get no view.
     */
    public static final String[] LABELS = {"B", "I", "H", "•", "❝", "</>", "↶", "↷"};

    public LinearLayout toolBar;
    public MarkWebView webView;
    public Map<Type, View> tools = new EnumMap<>(Type.class);

    public MarkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toolBar = new LinearLayout(context);
        for (int i = 0; i < LABELS.length; i++) {
            TextView tool = new TextView(context);
            tool.setText(LABELS[i]);
            tool.setTextSize(16);
            tool.setGravity(Gravity.CENTER);
            tool.setPadding(0, 24, 0, 24);
            tool.setTag(Type.values()[i]);
            tool.setOnClickListener(this);
            // Width 0 with weight 1 gives the eight buttons equal shares of the bar's width.
            toolBar.addView(tool, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tools.put(Type.values()[i], tool);
        }
        addView(toolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView = new MarkWebView(context, null);
        // Height 0 with weight 1 gives the page all the height left under the toolbar.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setHide(Type type) {
        View tool = tools.get(type);
        if (tool != null) {
            tool.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Type set in the constructor; HEAD always asks for level 2.
        switch ((Type) v.getTag()) {
            case BOLD:
                webView.setBold();
                break;
            case ITALIC:
                webView.setItalic();
                break;
            case HEAD:
                webView.setHeadSize(2);
                break;
            case LIST:
                webView.setUnorderedList();
                break;
            case QUOTE:
                webView.setBlockQuote();
                break;
            case CODE:
                webView.setCodeBlock();
                break;
            case UNDO:
                webView.undo();
                break;
            case REDO:
                webView.redo();
                break;
            default:
                break;
        }
    }
}
