/*
 * Builds one of several dialog layouts, chosen by an integer type passed to the constructor:
 * two-button, three-button, no-button message, a SINA_BIND_DIALOG account form, or a
 * SINA_SHARE_DIALOG editor with a remaining-character counter. onCreate prepares the window,
 * inflates the layout for that type and caches its views in fields. The later setters and getters
 * act on those cached fields, so each works only after the dialog has been created, and only for
 * the types that set the views it touches.
 */
package com.garvolio.garvolioFM.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.util.Constants.CustomDialogId;
import com.garvolio.garvolioFM.util.DMUtil;

public class FMCustomDialog extends Dialog {
    private static final String TAG = "FMCustomDialog";
	/**
	 * Fixed at construction. It picks the layout in onCreate and the branch taken in
	 * buttonSetListener and setButton, by comparing against CustomDialogId constants.
	 */
	private int type;
	private Context mContext;
	private Button dialog_bt1;
	private Button dialog_bt2;
	private Button dialog_bt3;
	private TextView dialog_context;
	private EditText sinaEditText;
	private TextView sina_share_title;
	private TextView sina_count;
	private EditText sina_account;
	private EditText sina_passwd;
	private Button sina_bt;
	private Button sina_share_button;
	/**
	 * Character limit for the share text. The counter shows MAX minus the trimmed length.
	 */
	private final int MAX = 100;

	public FMCustomDialog(Context context, int type) {
		super(context);
		this.type = type;
		this.mContext = context;
	}

	/**
	 * A type that matches no case inflates nothing, so every view field stays null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // initWindow must run before any setContentView below, because requestWindowFeature is
        // only accepted before content is added to the window.
        initWindow();
		switch (this.type) {
		case CustomDialogId.BOTH_BUTTON_DIALOG:
			initBothButton();
			break;
		case CustomDialogId.SINGLE_BUTTON_DIALOG:
			initSingleButton();
			break;
		case CustomDialogId.SINA_BIND_DIALOG:
            initSinaDialog();
			break;
		case CustomDialogId.SINA_SHARE_DIALOG:
            initShareDialog();
			break;
		case CustomDialogId.THREE_BUTTON_DIALOG:
			initThreeButton();
			break;
		case CustomDialogId.NONE_BUTTON_DIALOG:
			initNoneButton();
			break;
		default:
			break;
		}
	}

    private void initWindow() {
        getWindow().setBackgroundDrawableResource(R.drawable.login_reg_edit_text);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

	private void initBothButton() {
		setContentView(R.layout.both_button_dialog);
		dialog_bt1 = (Button) findViewById(R.id.both_dialog_button_1);
		dialog_bt2 = (Button) findViewById(R.id.both_dialog_button_2);
		dialog_context = (TextView) findViewById(R.id.both_dialog_context);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Each button is at least a third of the screen width, so a 1080 px wide display gives a
        // 360 px minimum per button.
        int width = dm.widthPixels / 3;
		dialog_bt1.setMinWidth(width);
		dialog_bt2.setMinWidth(width);
	}

    private void initThreeButton() {
        setContentView(R.layout.three_button_dialog);
        dialog_bt1 = (Button) findViewById(R.id.three_dialog_button_1);
        dialog_bt2 = (Button) findViewById(R.id.three_dialog_button_2);
        dialog_bt3 = (Button) findViewById(R.id.three_dialog_button_3);
        dialog_context = (TextView) findViewById(R.id.three_dialog_message);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // A quarter-width minimum leaves room for three buttons: a 1080 px screen gives 270 px
        // each.
        int width = dm.widthPixels / 4;
        dialog_bt1.setMinWidth(width);
        dialog_bt2.setMinWidth(width);
        dialog_bt3.setMinWidth(width);
    }

    /**
     * Reuses the two-button layout with both buttons removed, so setMessage still finds
     * dialog_context and only the message text shows.
     */
    private void initNoneButton() {
        setContentView(R.layout.both_button_dialog);
        dialog_bt1 = (Button) findViewById(R.id.both_dialog_button_1);
        dialog_bt2 = (Button) findViewById(R.id.both_dialog_button_2);
        dialog_context = (TextView) findViewById(R.id.both_dialog_context);
        dialog_bt1.setVisibility(View.GONE);
        dialog_bt2.setVisibility(View.GONE);
    }

    private void initSingleButton() {
    }

    /**
     * Only this type sets sina_account, sina_passwd and sina_bt, which getSinaAccountInfo,
     * isAccountEmpty, isPasswdEmpty, setUserName and buttonSetListener read.
     */
    private void initSinaDialog() {
        setContentView(R.layout.sina_dialog);
        sina_account = (EditText) findViewById(R.id.sina_account);
        sina_passwd = (EditText) findViewById(R.id.sina_passwd);
        sina_bt = (Button) findViewById(R.id.sina_login_button);
    }

    private void initShareDialog() {
        setContentView(R.layout.sina_share);
        sina_share_button = (Button) findViewById(R.id.sina_share_button);
        sina_share_title = (TextView) findViewById(R.id.sina_share_title);
        sina_count = (TextView) findViewById(R.id.sina_text_count);
        sinaEditText = (EditText) findViewById(R.id.sina_edit);
        // Only afterTextChanged does work; it recomputes the counter after every edit.
        sinaEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text, so leading and trailing spaces do not use up the limit:
                // 37 visible characters leave 63.
                int nowLength = sinaEditText.getText().toString().trim().length();
                int canWrite = MAX - nowLength;
                // Positive room shows the count in the normal color. Exactly zero switches to the
                // error color and moves focus to the counter. A negative value, over 100
                // characters, matches neither branch, so the label keeps its last value.
                if (canWrite > 0) {
                    sina_count.setText(canWrite + "");
                    sina_count.setTextColor(mContext.getResources().getColor(R.color.sina_count_normal));
                } else if (canWrite == 0) {
                    sina_count.setText(canWrite + "");
                    sina_count.setTextColor(mContext.getResources().getColor(R.color.sina_count_error));
                    sina_count.requestFocus();
                    sina_count.invalidate();
                }
            }
        });
    }

    /**
     * Returns a two-element array holding the trimmed account first and the trimmed password
     * second.
     */
    public String[] getSinaAccountInfo(){
		return new String[] {sina_account.getText().toString().trim(),sina_passwd.getText().toString().trim()};
	}
	
	public boolean isAccountEmpty(){
		String account = sina_account.getText().toString().trim();
		return DMUtil.isEmpty(account);
	}
	
	public boolean isPasswdEmpty(){
		String passwd = sina_passwd.getText().toString().trim();
		return DMUtil.isEmpty(passwd);
	}
	
    /**
     * Works for the types that set dialog_context: two-button, three-button and no-button.
     */
    public void setMessage(int id) {
        dialog_context.setText(id);
    }

    public void setMessage(CharSequence message) {
        dialog_context.setText(message);
    }

    public void setShareTitle(String string) {
        sina_share_title.setText(string);
    }

	/**
	 * Handles only the two-button, bind and share types. For the share type, resId is ignored and
	 * the share button always gets the listener. Any other type or unmatched id does nothing.
	 */
	public void buttonSetListener(int resId, View.OnClickListener listener) {
		switch (type) {
		case CustomDialogId.BOTH_BUTTON_DIALOG:
			switch (resId) {
			case R.id.both_dialog_button_1:
				dialog_bt1.setOnClickListener(listener);
				break;
			case R.id.both_dialog_button_2:
				dialog_bt2.setOnClickListener(listener);
				break;
			default:
				break;
			}
			break;
		case CustomDialogId.SINA_BIND_DIALOG:
			switch (resId) {
			case R.id.sina_login_button:
				sina_bt.setOnClickListener(listener);
				break;
			default:
				break;
			}
			break;
		case CustomDialogId.SINA_SHARE_DIALOG:
		    sina_share_button.setOnClickListener(listener);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets label and listener together, for the two-button and three-button types only; other
	 * types and unmatched ids do nothing.
	 */
	public void setButton(int resId, int stringId, View.OnClickListener listener) {
		switch (type) {
		case CustomDialogId.BOTH_BUTTON_DIALOG:
			switch (resId) {
			case R.id.both_dialog_button_1:
				dialog_bt1.setText(stringId);
				dialog_bt1.setOnClickListener(listener);
				break;
			case R.id.both_dialog_button_2:
				dialog_bt2.setText(stringId);
				dialog_bt2.setOnClickListener(listener);
				break;
			default:
				break;
			}
			break;
        case CustomDialogId.THREE_BUTTON_DIALOG:
            switch (resId) {
            case R.id.three_dialog_button_1:
                dialog_bt1.setText(stringId);
                dialog_bt1.setOnClickListener(listener);
                break;
            case R.id.three_dialog_button_2:
                dialog_bt2.setText(stringId);
                dialog_bt2.setOnClickListener(listener);
                break;
            case R.id.three_dialog_button_3:
                dialog_bt3.setText(stringId);
                dialog_bt3.setOnClickListener(listener);
                break;
            default:
                break;
            }
            break;
		default:
			break;
		}
	}

    /**
     * Prefills the account field with the first element of the stored account array, unless that
     * element is empty.
     */
    public void setUserName(Context context) {
        if (!"".equals(WeiboConfig.getWeiBoAccount(context)[0])) {
            sina_account.setText(WeiboConfig.getWeiBoAccount(context)[0]);
        }
    }

    /**
     * Reads the share editor, so it needs the share type.
     */
    public String getUserInput() {
        return sinaEditText.getText().toString().trim();
    }

    /**
     * For the share type with non-blank text, the key event is consumed and a discard confirmation
     * is shown instead of the default handling. Otherwise the event goes to Dialog as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (type == CustomDialogId.SINA_SHARE_DIALOG) {
            String userinput = sinaEditText.getText().toString().trim();
            if (userinput.length() > 0) {
                showBackDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Opens a separate confirmation dialog built on the two-button layout, with its own
     * background, text and labels set here.
     */
    public void showBackDialog() {
        final Dialog d = new Dialog(mContext);
        d.getWindow().setBackgroundDrawableResource(R.drawable.login_reg_edit_text);
        d.setContentView(R.layout.both_button_dialog);

        TextView t2 = (TextView) d.findViewById(R.id.both_dialog_context);
        Button bt1 = (Button) d.findViewById(R.id.both_dialog_button_1);
        Button bt2 = (Button) d.findViewById(R.id.both_dialog_button_2);
        t2.setText(R.string.input_yetsave);
        bt1.setText(R.string.yes);
        bt2.setText(R.string.cancle);

        // Yes closes both the share dialog and this confirmation. Cancel, below, closes only the
        // confirmation and leaves the typed text in place.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FMCustomDialog.this.dismiss(); // 关闭发文字微博的对话框
                d.dismiss(); // 关闭当前对话框
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }
}
