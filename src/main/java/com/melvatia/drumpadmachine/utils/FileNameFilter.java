/*
 * An Android InputFilter that strips characters which cannot appear in file names from text typed
 * or pasted into an edit field. It removes ? : " * | / \ < > and newline from each inserted chunk.
 * When the chunk was styled, it keeps the chunk's spans on the filtered text.
 */
package com.melvatia.drumpadmachine.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class FileNameFilter implements  InputFilter {

  private final static String logTag = "b";
  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder builder = new StringBuilder(end - start);
    boolean isValid = true;
    for (int i = start; i < end; i++) {
      char currentChar = source.charAt(i);
      if ("?:\"*|/\\<>\n".indexOf(currentChar) == -1) {
        builder.append(currentChar);
      } else {
        isValid = false;
      }
    }

    // Returning null tells the framework to accept the input unchanged. Otherwise the returned
    // text replaces source[start, end), so typing "a/b" inserts "ab".
    if (isValid) {
      return null;
    }

    if (source instanceof Spanned) {
      SpannableString sp = new SpannableString(builder);

      try {
        TextUtils.copySpansFrom((Spanned) source,
          start,
          end,
          null,
          sp,
          0);
        return sp;
      } catch (Exception e) {
        Logger2.logException(logTag, String.format("Can't copy spannable text due reason: %s", e.getMessage()), e);
        return builder;
      }
    } else {
      return builder;
    }
  }
}
