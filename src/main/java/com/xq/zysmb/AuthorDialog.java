/*
 * Builds a consent dialog that neither the back key nor an outside tap can close, whose message
 * turns its two bracketed document titles into colored links with no underline. Tapping a title
 * opens a bundled HTML page in WebActivity. Tapping agree dismisses the dialog unless the activity
 * is finishing, then calls the listener if one is set. Callers make a Builder with an Activity,
 * optionally set a listener, call create and show the result.
 */
package com.xq.zysmb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AuthorDialog extends Dialog {
    public AuthorDialog(Context context) {
        super(context);
    }

    private AuthorDialog(Context context, int theme) {
        super(context,theme);
    }

    public static class Builder{
        private final Activity context;
        /**
         * Both bracketed titles must appear verbatim in this text: create finds them with indexOf,
         * and a missing title yields -1, which setSpan rejects as a span start.
         */
        private String text = "欢迎您使用周易算命宝！我们将通过《用户服务协议》及《隐私政策》了解我们收集、使用、存储和共享个人信息的情况，特别是我们所采集的个人信息类型与用于的对应关系。此外，您还能了解到您所享有的相关权利及实现途径，以及我们为保护好您的个人信息所采用的业界领先的安全技术。";
        private OnconfirmListener listener;
        public Builder(Activity context){
            this.context = context;
        }

        public Builder setListener(OnconfirmListener listener){
            this.listener = listener;
            return  this;
        }

        public AuthorDialog create(){
            LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // create uses the private constructor so the dialog style from resources is applied.
            final AuthorDialog dialog=new AuthorDialog(context,R.style.Dialog);
            View layout=layoutInflater.inflate(R.layout.dialog_author, null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // These lookups work because the inflated layout was added as content on the line
            // above; before that the dialog has no views to search.
            TextView confirmTv=dialog.findViewById(R.id.tv_agree);
            TextView tv_msg = dialog.findViewById(R.id.tv_msg);
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(text);
            ClickableSpan agreement = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    WebActivity.go(context, "file:///android_asset/service.html", "用户协议");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Only the underline is dropped; the link color comes from the
                    // ForegroundColorSpan set on the same range.
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan policy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    WebActivity.go(context, "file:///android_asset/privacy_policy.html", "隐私政策");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            int start1 = text.indexOf("《用户服务协议》");
            // Each range covers the whole title including its brackets, e.g. an 8-character title
            // found at index 10 spans 10 to 18, end exclusive.
            int end1 = start1 + "《用户服务协议》".length();
            int start2 = text.indexOf("《隐私政策》");
            int end2 = start2 + "《隐私政策》".length();
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#e56c5c"));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#e56c5c"));
            // Exclusive-exclusive flags keep text inserted at either edge outside the link.
            spannableString.setSpan(agreement,start1,end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan1,start1,end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(policy,start2,end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan2, start2,end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_msg.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
            confirmTv.setOnClickListener(v->{
                // Dismissing is skipped while the activity finishes, but the listener is still
                // called in that case.
                if (!context.isFinishing()) dialog.dismiss();
                if (listener!=null)
                    listener.confirm();
            });
            dialog.setContentView(layout);
            dialog.setCancelable(false);  //返回键不可取消对话框
            dialog.setCanceledOnTouchOutside(false); //点击外空白处不退出
            return dialog;
        }
    }
}
