/*
 * Shows a popup list of strings, one tappable row per entry, and hands the tapped string to a
 * listener before closing itself. The constructor inflates the layout_email_popupwindow resource,
 * finds the content container and fills it through setData. Because setData clears the container
 * first, calling it again replaces every row instead of appending.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.ResourceUtil;

import java.util.List;

public class GSPopupWindow extends PopupWindow {
    final private Context mContext;
    private LinearLayout llEmailListView;
    final private LinearLayout llEmailListContentView;
    private List<String> data;
    private final ListItemSelectListener listItemSelectListener;

    /**
     * Receives the text of the tapped row, and is called before the popup dismisses.
     */
    public interface ListItemSelectListener {
        void onItemSelect(String item);
    }

    /**
     * width and height go straight to PopupWindow. The inflated layout must hold
     * gs_id_ll_email_list_content, because setData writes into it at once.
     */
    public GSPopupWindow(Context context, int width, int height, List<String> data, ListItemSelectListener listItemSelectListener) {
        super(width, height);
        this.listItemSelectListener = listItemSelectListener;
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View layoutView = inflater.inflate(ResourceUtil.getLayoutId(context, "layout_email_popupwindow"), null);
        setContentView(layoutView);

        llEmailListView = layoutView.findViewById(ResourceUtil.getId(mContext, "gs_id_ll_email_list"));
        llEmailListContentView = layoutView.findViewById(ResourceUtil.getId(mContext, "gs_id_ll_email_list_content"));

        setData(data);
    }

    /**
     * data must be non-null, since the loop dereferences it. An empty list leaves no rows, and
     * duplicate strings give duplicate rows.
     */
    public void setData(List<String> data){
        llEmailListContentView.removeAllViews();

        for (String str : data) {
            final TextView tv = new TextView(mContext);
            tv.setText(str);
            tv.setPadding(DensityUtil.dip2px(mContext,2f), 0, DensityUtil.dip2px(mContext,2f), 0);
            tv.setTextColor(ResourceUtil.getColor(mContext, ResourceUtil.getColorId(mContext, "gs_color_999999")));
            // When is0914PlatForm() is true, this second color replaces the grey set just above.
            if(GameModel.getCurrentPlatform().is0914PlatForm()){
                tv.setTextColor(ResourceUtil.getColor(mContext, ResourceUtil.getColorId(mContext, "gs_color_61666D")));
            }
            tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            // Each row spans the full width at a fixed 40dp height, converted to pixels for the
            // screen density.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40f));
            tv.setLayoutParams(layoutParams);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and the row still dismisses the popup.
                    if (listItemSelectListener != null) {
                        listItemSelectListener.onItemSelect(tv.getText().toString());
                    }
                    dismiss();
                }
            });
            llEmailListContentView.addView(tv, layoutParams);
        }
    }
}
