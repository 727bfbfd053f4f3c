package com.melvatia.drumpadmachine.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drumpad.machine.maker.R;

/**
 * Popup that shows a plain-text message, with line breaks kept, plus the button text handled by
 * BasePopupFragment.
 */
public class TextViewPopupFragment extends BasePopupFragment {

  private static final String KEY_MESSAGE = "TextViewPopupFragment.text";

  public static TextViewPopupFragment newInstance(final String message, final int buttonText) {
    TextViewPopupFragment fragment = new TextViewPopupFragment();
    Bundle bundle = new Bundle();
    bundle.putString(KEY_MESSAGE, message);
    // Stored under the literal "BasePopupFragment.btnText" key. The spelling has to stay the same
    // as the key that reads it back.
    bundle.putInt("BasePopupFragment.btnText", buttonText);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    final View contentView = super.onCreateView(inflater, container, savedInstanceState);
    TextView textView = contentView.findViewById(R.id.text);

    final String text = getArguments().getString(KEY_MESSAGE);
    // Html.fromHtml folds raw newlines into spaces, so they are turned into <br /> first, after
    // the text is escaped so it shows as written. The message must not be null, or this throws.
    textView.setText(Html.fromHtml(TextUtils.htmlEncode(text).replace("\n", "<br />")));

    return contentView;
  }

  @Override
  protected int getLayoutId() {
    return com.drumpad.machine.maker.R.layout.popup_text;
  }
}
