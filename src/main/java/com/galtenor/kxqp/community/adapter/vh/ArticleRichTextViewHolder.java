/*
 * Shows the text of a RichData item in a single TextView.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.rich.h5.RichData;

public class ArticleRichTextViewHolder extends BaseMultiViewHolder {
    private final TextView textView;
    private RichData richItem;

    public ArticleRichTextViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.tv_rich);
    }

    @Override
    public void bind(int position, @Nullable AdapterItem item) {
        // Items of any other type are ignored, so the view keeps the text it showed before.
        if (item instanceof RichData) {
            richItem = (RichData) item;
            textView.setText(richItem.text);
        }
    }
}
