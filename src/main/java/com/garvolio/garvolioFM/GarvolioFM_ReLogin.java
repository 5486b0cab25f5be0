/*
 * Shows either a login or a register form, chosen by the "select" extra, and can switch from login
 * to register in place by setting the new layout and running init again. Each submit is first
 * checked locally, then passed to the user model while a progress dialog is shown. Results come
 * back as broadcasts to one receiver, which removes the dialog, sets the auto-login flag, shows an
 * error or finishes with a success broadcast. While the username is typed, the text after a single
 * '@' is used through regHandler to filter a resource list of email domains into a suggestion
 * list.
 */
package com.garvolio.garvolioFM;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.db.UserDataResolver;
import com.garvolio.garvolioFM.model.GarvolioFM_UserModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.weibo.SinaWeiboGetInfoTask;
import com.garvolio.garvolioFM.weibo.TaskCallBack;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 处理登陆或注册操作
 */
public class GarvolioFM_ReLogin extends Activity implements View.OnClickListener {
	private String TAG = "GarvolioFM_ReLogin";
	private TextView tvhaveaccount = null;
	private Button btnregister = null;
	private EditText etusername = null;
	private EditText etpwd = null;
	private Button btnaccess = null;
	private TextView gotoregister = null;
	private Button btnlogin = null;
	private TextView tv_findpassword = null;
	private Context mContext = this;
	private Dialog recomendUserNamesDailog = null;// 推荐的用户名选择对话框dialog
	private ListView recomendUserNamesList = null;
	private LinearLayout recomendUserNamesLayout = null;
	/**
	 * Holds the recommended names last passed to popupRecomendUserNames. That dialog's adapter and
	 * its click listener both index this list.
	 */
	private ArrayList<String> namesArrayList = null;
	private BroadcastReceiver mStatusReceiverListener = null;
	/**
	 * Set to true for the login layout and false for the register layout. init reads it to decide
	 * whether to prefill the latest saved username. Because it is static, it keeps its last value
	 * across instances.
	 */
	public static boolean login = true;
	private ImageView nameMore = null;
	private LinearLayout nameMoreListLayout = null;
	private ListView nameMoreList = null;
	private ListView emailList;
	private Dialog loginUserNamesDialog = null;
	/**
	 * Stays null until the saved-users dialog is first opened. After that, the username watcher
	 * shows no suggestions when the text equals one of these login names.
	 */
	private ArrayList<UserData> loginNamesArrayList = null;
	/**
	 * The full list of domain suffixes read from the resource array. getNeedShowEmails filters it
	 * and never changes it.
	 */
	private ArrayList<String> emails;// 默认email
	/**
	 * The suggestions currently shown. The adapter built in CHANGE_EMAILS holds this same list
	 * object.
	 */
	private ArrayList<String> displayEmails = new ArrayList<String>();
	/**
	 * Replaced by a new adapter on every CHANGE_EMAILS message.
	 */
	private EmailAdapter emailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "select" extra is required. If it is missing, getStringExtra returns null and equals
		// throws. Any value other than "login" opens the register form.
		if (getIntent().getStringExtra("select").equals("login")) {
			setContentView(R.layout.login);
			login = true;
		} else {
			setContentView(R.layout.register);
			login = false;
		}
		// Must run after setContentView, because findViewById searches the content that was just
		// set.
		init();
	}
	
    /**
     * 登录成功后获取信息任务的回调
     * */
    private TaskCallBack cb = new TaskCallBack(){
    	// Runs when the info task started on LOGIN_SUCCESS finishes. resultCode and anotherNetWork
    	// are ignored, so the login flow finishes the same way whatever the task reports.
    	@Override
    	public void onExcuteFinished(int resultCode, boolean anotherNetWork) {
    		// 设置自动登录，通知登录成功并退出登录界面
    		SystemConfig.setAutoLoginClient(GarvolioFM_ReLogin.this.getBaseContext(), true);
    		Intent intent = new Intent();
            intent.setAction(Constants.LONGIN_SUCCESSED);
            sendBroadcast(intent);
    		finish();
    		// The LOGIN_SUCCESS branch of the receiver leaves the login progress dialog showing,
    		// so it is dropped here.
    		GarvolioFM_ReLogin.this.removeDialog(DialogID.LOGIN_TIPS);
    	}
    };
    
    /**
     * A new task is created for each LOGIN_SUCCESS broadcast.
     */
    private SinaWeiboGetInfoTask loginTask;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered at most once per instance, through the guard in init.
        // Unregistering it here stops broadcasts from reaching a finished activity.
        if (mStatusReceiverListener!=null) {
            unregisterReceiver(mStatusReceiverListener);
        }
    }

	private void init() {
		// If the current layout lacks this id, the view is null. The null checks below allow for
		// that.
		gotoregister = (TextView) findViewById(R.id.register);//在login.xml中为注册
		if (tvhaveaccount != null) {
			tvhaveaccount.setText(Html.fromHtml("<u>"
					+ getResources().getString(R.string.reg_haveaccount)
					+ "</u>"));
		}
		if (gotoregister != null) {
			gotoregister.setText(Html.fromHtml("<u>"
					+ getResources().getString(R.string.login_noaccount)
					+ "</u>"));
		}
		
		etusername = (EditText) findViewById(R.id.et_username);
		if (etusername != null) {
			etusername.requestFocus();
			
			// Index 0 of the saved pair is the username. It is prefilled only on the login form,
			// with the cursor moved to the end.
			String username = SystemConfig.getLatestUsernamePasswd(mContext)[0];
			if (!DMUtil.isEmpty(username)) {
				if (login) {
					etusername.setText(username);
					etusername.setSelection(username.length());
				}
			}
			}
		
		etpwd = (EditText) findViewById(R.id.et_userpwd);
		btnregister = (Button) findViewById(R.id.btn_register);
		btnaccess = (Button) findViewById(R.id.btn_access);
		btnlogin = (Button) findViewById(R.id.btn_login);
		tv_findpassword = (TextView) findViewById(R.id.tv_findpwd);
		nameMore = (ImageView) findViewById(R.id.login_name_more);
		emailList = (ListView) findViewById(R.id.emailList);
		// emailList is used without a null check, so every layout passed to init must contain
		// R.id.emailList. The same holds for et_username and et_userpwd further down.
		emailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires the username watcher, which queues a CHANGE_EMAILS for the full
				// address. The hide delayed by 300 ms runs after that message, so the list ends up
				// hidden.
				etusername.setText(displayEmails.get(position));
				etusername.setSelection(displayEmails.get(position).length());
				regHandler.sendEmptyMessageDelayed(RegisterOp.HIDE_PROMPT_EMAILS, 300);
				// Clearing empties the adapter's backing list, because the adapter built in
				// CHANGE_EMAILS holds displayEmails itself; the list is told of it.
				displayEmails.clear();
				emailAdapter.notifyDataSetChanged();
			}
		});
		// Must follow the lookup of emailList, because it sets that list's adapter.
		loadAllEmails();
		if (nameMore != null) {
			nameMore.setOnClickListener(this);
			
			// The arrow for saved users is shown only when at least one saved user exists.
			if (UserDataResolver.instance(mContext).getUserTotalCount() > 0)
				nameMore.setVisibility(View.VISIBLE);
			else
				nameMore.setVisibility(View.GONE);
		}

		if (tv_findpassword != null) {
			tv_findpassword.setText(Html.fromHtml("<u>"
					+ getResources().getString(R.string.tv_findpwd) + "</u>"));
			tv_findpassword.setOnClickListener(this);
		}
		if (btnregister != null) {
			btnregister.setOnClickListener(this);
		}
		if (tvhaveaccount != null) {
			tvhaveaccount.setOnClickListener(this);
		}
		if (btnaccess != null) {
			btnaccess.setOnClickListener(this);
		}
		if (gotoregister != null) {
			gotoregister.setOnClickListener(this);
		}
		if (btnlogin != null) {
			btnlogin.setOnClickListener(this);
		}

		// Clears the error and refreshes suggestions on every edit. The loop returns early only
		// when the trimmed text equals a saved login name. Otherwise onRegEmailChanged gets the
		// raw, untrimmed text.
		etusername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etusername.setError(null);
				
				String name = etusername.getText().toString().trim();
				if (loginNamesArrayList != null) {
					for (int i = 0; i < loginNamesArrayList.size(); i++) {
						if (name.equals(loginNamesArrayList.get(i).getLoginName())) {
							return;
						}
						
					}
					onRegEmailChanged(s);
				}else{
					onRegEmailChanged(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		etpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A stale validation message disappears as soon as the user types. Both
				// onTextChanged and afterTextChanged clear it.
				etpwd.setError(null);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				etpwd.setError(null);
				
			}
		});
		
		if (mStatusReceiverListener == null) {// init runs again for the register layout; one registration serves both
			registerStatusBroadcastReceiver();
		}
		
		
	}
	
	/**
	 * Copies the resource array into emails and shows it through a new adapter.
	 */
	private void loadAllEmails(){
		emails = new ArrayList<String>();
		String[] defualt_emails = getResources().getStringArray(R.array.defualt_emails);
		for(int i = 0, len = defualt_emails.length; i < len; i++){
			String email = defualt_emails[i];
			emails.add(email);
		}
		emailAdapter = new EmailAdapter(mContext,emails);
		emailList.setAdapter(emailAdapter);
	}
	/**
	 * Created as a field while the activity is being built, so it is bound to the main thread's
	 * looper and every show, hide or change runs on the UI thread in queue order.
	 */
	private Handler regHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RegisterOp.SHOW_PROMPT_EMAILS:
				emailList.setVisibility(View.VISIBLE);
				break;
			case RegisterOp.HIDE_PROMPT_EMAILS:
				emailList.setVisibility(View.GONE);
				break;
			case RegisterOp.CHANGE_EMAILS:
				// msg.obj is always the list built by getNeedShowEmails in onRegEmailChanged.
				ArrayList<String> tmpList = (ArrayList<String>)msg.obj;
				displayEmails.clear();
				displayEmails.addAll(tmpList);
				// An empty result queues a hide. A non-empty one queues a show only while the list
				// is gone, so visible lists are not shown again.
				if(displayEmails == null || displayEmails.size() <= 0){
					regHandler.sendEmptyMessage(RegisterOp.HIDE_PROMPT_EMAILS);
				}else{
					if(emailList.getVisibility() == View.GONE){
						regHandler.sendEmptyMessage(RegisterOp.SHOW_PROMPT_EMAILS);
					}
				}
				// The new adapter wraps displayEmails itself, not a copy. Later changes to that
				// list, such as the clear in the item click, are seen once notifyDataSetChanged is
				// called.
				emailAdapter = new EmailAdapter(mContext,displayEmails);
				emailList.setAdapter(emailAdapter);
				emailAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			
		}
		
	};
	/**
	 * regHandler switches only on SHOW_PROMPT_EMAILS, HIDE_PROMPT_EMAILS and CHANGE_EMAILS.
	 */
	public interface RegisterOp{
		/**
		 * 开始注册
		 */
		public int START_REGISTER = 1;
		/**
		 * 注册成功
		 */
		public int REGISTER_SUCCESS = 0;
		/**
		 * 注册失败
		 */
		public int REGISTER_FAILURE=-1;
		/**
		 * 显示提示邮箱列表
		 */
		public int SHOW_PROMPT_EMAILS = 2;
		/**
		 * 隐藏提示邮箱列表
		 */
		public int HIDE_PROMPT_EMAILS = 3;
		/**
		 * 更新提示邮箱列表
		 */
		public int CHANGE_EMAILS = 4;
	}
	
	private void onRegEmailChanged(CharSequence s){
		String str = String.valueOf(s);
		int flagindex = str.indexOf('@');
		if(flagindex == -1 || str.lastIndexOf('@') != flagindex){
			// The hide is delayed by 200 ms and is not cancelled by a later message.
			regHandler.sendEmptyMessageDelayed(RegisterOp.HIDE_PROMPT_EMAILS, 200);
		}else{
			String name = str.substring(0, flagindex+1);
			
			String email = str.substring(flagindex+1);
			
			ArrayList<String> tmpEmails = getNeedShowEmails(email,name);
			Message msg = regHandler.obtainMessage(RegisterOp.CHANGE_EMAILS);
			msg.obj = tmpEmails;
			// Sent without delay, so the list updates on the next turn of the main loop.
			regHandler.sendMessage(msg);
		}
	}
	/**
	 * 根据输入的字符判断要选择的邮箱列表
	 * @param inputEmail 输入的邮箱
	 * @param name 邮箱@及之前的部分
	 * @return 需要显示的邮箱列表
	 */
	private ArrayList<String> getNeedShowEmails(String inputEmail,String name){
		
		ArrayList<String> tempList = new ArrayList<String>();
		int size = emails.size();
		// A blank or whitespace-only domain part returns every entry with the name in front.
		// Otherwise entries are kept when they start with the typed domain, compared in lower
		// case. The order of emails is kept. When nothing matches, the empty list makes
		// CHANGE_EMAILS hide the suggestions.
		if(DMUtil.isEmpty(inputEmail)||DMUtil.isEmpty(inputEmail.trim())){
			for(int i = 0 ; i < size ; i++){
				String email = emails.get(i);
				tempList.add(name+email);
			}
		}else{
			for (int i = 0; i < size; i++) {
				String email = emails.get(i);
				if (email.toLowerCase().startsWith(inputEmail.toLowerCase())) {
					tempList.add(name+email);
				}
			}
		}
		
		return tempList;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach this method. These hide the suggestions
		// after 200 ms and are then passed to the default handling.
		regHandler.sendEmptyMessageDelayed(RegisterOp.HIDE_PROMPT_EMAILS, 200);
		return super.onTouchEvent(event);
	}
	/** 切换账号，清除缓存*/
	private void changeAccount() {
		try {
            if(GarvolioFM.IService!=null) {
                GarvolioFM.IService.playStop();
            }
            
            if (GarvolioFM.musicPlayView != null) {
            	GarvolioFM.musicPlayView.setDefaultInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        SystemConfig.setAutoLoginClient(mContext, false);
        SystemConfig.setUserLoginInfo(mContext, null, null, null);
        SystemConfig.setLovePrompt(mContext, "y");
        SystemConfig.setDeletePrompt(mContext, "y");
        
		Map<String, FMSongListInfo> map = FMSongListContainer.instance().getfMSongListMap();
		FMSongListInfo privateRadio = null;
		if (map != null) {
			privateRadio = map.get(SystemStru.PRIVATE_RADIOID);
		}
        if (privateRadio!=null) {
        	FMSongListContainer.instance().getfMSongListMap().remove(SystemStru.PRIVATE_RADIOID);
        }
        if (GarvolioFM.mmenu1!=null) {
        	GarvolioFM.mmenu1.setCurRadioId(null);
        }
        GarvolioFM.curPlayRadioId = null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 从登录界面切换到注册界面
		case R.id.register:
			// The focused view is about to be replaced, so the keyboard is hidden while its window
			// token is still valid.
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			setContentView(R.layout.register);
			// Set before init so that init does not prefill the saved username into the register
			// form.
			login = false;
			init();
			// init may have made the saved-users arrow visible. It is hidden again and the field
			// cleared so the register form starts blank.
			if (nameMore != null) {
				nameMore.setVisibility(View.GONE);
			}
			if (etusername != null) {
				etusername.setText(null);
			}
			break;
		// 弹出多用户名对话框
		case R.id.login_name_more:
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Each call inflates a fresh list and reloads the saved users.
			popupLoginUserNameListDialog();
			break;
		// 登录
		case R.id.btn_login:
			// Because of &&, the password is checked only when the name passes. isValidPwdForLogin
			// rewrites the password field in lower case, so the request below sends the lowercased
			// text.
			if (isValidNameForLogin(etusername.getText().toString().trim())&&isValidPwdForLogin(etpwd.getText().toString().trim())) {
				Selection.setSelection(etusername.getEditableText(), etusername.getEditableText().length());
				Selection.setSelection(etpwd.getEditableText(), etpwd.getEditableText().length());
				etusername.setError(null);
				etpwd.setError(null);
				
				InputMethodManager imm1 = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Connectivity is checked before the non-cancelable progress dialog is shown. The
				// receiver removes that dialog on errors, and cb removes it on success.
				if (NetWork.isNetworkerConnect(this)) {
					this.showDialog(DialogID.LOGIN_TIPS);
					// The result does not come back from this call. It arrives as a
					// PRE_LOGIN_ERROR, LOGIN_ERROR or LOGIN_SUCCESS broadcast.
					GarvolioFM_UserModel.requestLogin(
							this,
							etusername.getText().toString().trim(),
							etpwd.getText().toString().trim());
				} else {
					DMUtil.PopUpCheckNetWorkSettingDialog(this);
				}
			}
			break;
		
		// 跳过登陆
		case R.id.btn_access:
			// Skipping login stores an empty uid, sends the cancel broadcast and closes the
			// screen.
			SystemConfig.setUid(this, "");
            Intent intent = new Intent();
            intent.setAction(Constants.LONGIN_CANCEL);
            sendBroadcast(intent);
			finish();
			break;
		// 找回密码
		case R.id.tv_findpwd:
			if (NetWork.isNetworkerConnect(this)) {
				try {
					// Opens the page with a VIEW intent. When no activity can handle it, a toast
					// is shown instead of crashing.
					Intent findPassword = new Intent("android.intent.action.VIEW",
							Uri.parse("http://www.fmsite.example/findpwd.php"));
					startActivity(findPassword);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, R.string.drivers_none_browsers, Toast.LENGTH_SHORT).show();
				}
			} else {
				DMUtil.PopUpCheckNetWorkSettingDialog(this);
			}
			break;
			
		// 注册
		case R.id.btn_register:
			// Same order of checks as login, but with the register rules: the name must be an
			// email address and the password 6 to 20 characters.
			if (isValidNameForRegister(etusername.getText().toString().trim()) && isValidPwdForRegister(etpwd.getText().toString().trim())) {
				Selection.setSelection(etusername.getEditableText(), etusername.getEditableText().length());
				Selection.setSelection(etpwd.getEditableText(), etpwd.getEditableText().length());
				etusername.setError(null);
				etpwd.setError(null);
				
				InputMethodManager imm2 = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (NetWork.isNetworkerConnect(this)) {
					showDialog(DialogID.REGISTER_TIPS);
					// A full-width ＠ in the name is sent as '@'. This matches the form that
					// isValidNameForRegister accepted.
					GarvolioFM_UserModel.requestRegister(this, etusername
							.getText().toString().trim().replaceAll("＠", "@"), etpwd.getText()
							.toString().trim());
				} else {
					DMUtil.PopUpCheckNetWorkSettingDialog(this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the same cancel broadcast as the skip button, but leaves the uid unchanged.
		// Other keys return false and are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Constants.LONGIN_CANCEL);
            sendBroadcast(intent);
			finish();
			return true;
		} 
		return false;
	}
	
	/**
     * 注册名称合法性检测(本地）用户名格式：长度4-40个字符，须为邮箱格式。
     * 注册密码格式：6-20个字符，仅含英文和阿拉伯数字
     * 
     */
	private boolean isValidNameForRegister(String name) {
		// Matches characters in the common CJK ideograph block. It is used only to choose which
		// error message to show.
		String name_regex = "[\u4e00-\u9fa5]+";// 中文字符
		
		String checkMail="^[\\.A-Za-z0-9_\\!\\#\\$\\%\\*/\\?\\|\\^\\{\\}`~&\'\\+\\-=]+@[\\.A-Za-z0-9_\\!\\#\\$\\%\\*/\\?\\|\\^\\{\\}`~&\'\\+\\-=]*\\.[\\.A-Za-z0-9_\\!\\#\\$\\%\\*/\\?\\|\\^\\{\\}`~&\'\\+\\-=]*$";// 邮箱
		
		boolean checkFlag = true;
		// A full-width ＠ is turned into '@' in this local copy for checking, as the register
		// request turns it. The field text is not changed.
		name = name.replaceAll("＠", "@");
		// Checks run in this order: empty, then length 4 to 40, then email pattern. The first
		// failure sets its message, focuses the field and moves the cursor to the end. Swapping ＠
		// for '@' changes no lengths.
		if (etusername.getText()!=null && !DMUtil.isEmpty(name)) {
			if (name.length()>=4 && name.length()<=40) {
				if (!Pattern.compile(checkMail).matcher(name).matches()) {
					checkFlag = false;
					etusername.requestFocus();
					// For a failed pattern, the message is the Chinese-character one when any
					// ideograph appears, and otherwise the invalid-mail one.
					if (Pattern.compile(name_regex).matcher(name).find()) {
						etusername
								.setError(getResources().getString(
										R.string.loginreg_check_username_contain_Chinese));
					} else {
						etusername
								.setError(getResources().getString(
										R.string.loginreg_check_username_invalid_mail));
					}
					Selection.setSelection(etusername.getEditableText(), etusername.getEditableText().length());
				}
			} else {
				checkFlag = false;
				etusername
						.setError(getResources().getString(
								R.string.loginreg_check_username_len_outside));
				etusername.requestFocus();
				
				Selection.setSelection(etusername.getEditableText(), etusername.getEditableText().length());
			}
		} else {
			checkFlag = false;
			etusername.setError(getResources().getString(
					R.string.loginreg_check_username_empty));
			etusername.requestFocus();
			Selection.setSelection(etusername.getEditableText(), etusername.getEditableText().length());
		}

		return checkFlag;
	}

    /**
     * 注册密码类型检测(本地）
     * 
     */
	private boolean isValidPwdForRegister(String pwd) {
		String pwd_regex = "[\u4e00-\u9fa5]+";// 中文字符
		String pwd_validCharacter = "^([a-zA-Z0-9]+)$";// 密码正则表达式
		
		boolean checkFlag = true;
		// Writes the trimmed, lowercased text back into the field. This fires the field's
		// watchers, which clear errors, so it has to happen before any setError below or the new
		// message would be wiped.
		etpwd.setText(pwd.toLowerCase());
		
		if (etpwd.getText()!=null && !DMUtil.isEmpty(pwd)) {
			// Length is read from the rewritten field and the pattern is tested on pwd.
			// Lowercasing changes neither the length nor letters-and-digits validity. Register
			// needs 6 to 20 characters, so "Abc12" fails here but passes the login check.
			if (etpwd.length() >= 6 && etpwd.length() <= 20) {
				if (!Pattern.compile(pwd_validCharacter).matcher(pwd).matches()) {
					checkFlag = false;
					etpwd.requestFocus();
					if (Pattern.compile(pwd_regex).matcher(pwd).find()) {
						etpwd.setError(getResources().getString(
								R.string.loginreg_check_passwd_contain_Chinese));
					} else {
						etpwd.setError(getResources().getString(
								R.string.loginreg_check_passwd_invalid_symbol));
					}
					Selection.setSelection(etpwd.getEditableText(),
							etpwd.getEditableText().length());
				}
			} else {
				checkFlag = false;
				etpwd.setError(getResources().getString(
						R.string.loginreg_check_passwd_len_outside));
				etpwd.requestFocus();
				Selection.setSelection(etpwd.getEditableText(), etpwd.getEditableText().length());
			}
		} else {
			etpwd.requestFocus();
			checkFlag = false;
			etpwd.setError(getResources().getString(
					R.string.loginreg_check_passwd_empty));
			Selection.setSelection(etpwd.getEditableText(), etpwd.getEditableText().length());
		}
		return checkFlag;
	}
	
    /**
     * 登录用户名合法性检测
     * 
     */
	private Boolean isValidNameForLogin(String name) {
		// Reads the field itself. The caller passes the same trimmed text.
		String username = etusername.getText().toString().trim();
		boolean checkFlag = true;
		// find succeeds whenever at least one ideograph appears anywhere in the name. Unlike
		// register, login does not require an email format.
		String name_regex = "[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*";// 中文字符

		// 空用户名或为默认用户名登录失败
		if (DMUtil.isEmpty(username)
				|| username.equalsIgnoreCase(mContext.getResources().getString(
						R.string.lg_username_default))) {
			checkFlag = false;
			etusername.setError(getResources().getString(
					R.string.loginreg_check_username_empty));
			etusername.requestFocus();
		} else {
			if (username.length() < 4 || username.length() > 40) {
				checkFlag = false;
				etusername
						.setError(getResources().getString(
								R.string.loginreg_check_username_len_outside));
				etusername.requestFocus();
				Selection.setSelection(etusername.getEditableText(),
						etusername.getEditableText().length());
			} else {
				if (Pattern.compile(name_regex).matcher(username).find()) {
					checkFlag = false;
					etusername
							.setError(getResources().getString(
									R.string.loginreg_check_username_contain_Chinese));
					etusername.requestFocus();
					Selection.setSelection(etusername.getEditableText(),
							etusername.getEditableText().length());
				}
			}
			
		}
		
		return checkFlag;
	}

    /**
     * 登录密码类型检测
     * 
     */
	private boolean isValidPwdForLogin(String pwd) {
		String pwd_regex = "[\u4e00-\u9fa5]+";// 中文字符
		String pwd_validCharacter = "^([a-zA-Z0-9]+)$";// 密码正则表达式
		boolean checkFlag = true;
		// The same lowercase write-back as the register check, and it likewise comes before any
		// setError.
		etpwd.setText(pwd.toLowerCase());
		
		if (etpwd.getText()!=null && !DMUtil.isEmpty(pwd)) {
			// Login accepts 4 to 20 characters and uses its own length message,
			// login_check_passwd_len_outside.
			if (etpwd.length() >= 4 && etpwd.length() <= 20) {
				if (!Pattern.compile(pwd_validCharacter).matcher(pwd).matches()) {
					checkFlag = false;
					etpwd.requestFocus();
					if (Pattern.compile(pwd_regex).matcher(pwd).find()) {
						etpwd.setError(getResources().getString(
								R.string.loginreg_check_passwd_contain_Chinese));
					} else {
						etpwd.setError(getResources().getString(
								R.string.loginreg_check_passwd_invalid_symbol));
					}
					Selection.setSelection(etpwd.getEditableText(),
							etpwd.getEditableText().length());
				}
			} else {
				checkFlag = false;
				etpwd.setError(getResources().getString(
						R.string.login_check_passwd_len_outside));
				etpwd.requestFocus();
				Selection.setSelection(etpwd.getEditableText(),
						etpwd.getEditableText().length());
			}
		} else {
			etpwd.requestFocus();
			checkFlag = false;
			etpwd.setError(getResources().getString(
					R.string.loginreg_check_passwd_empty));
			Selection.setSelection(etpwd.getEditableText(), etpwd.getEditableText().length());
		}
		return checkFlag;
	}

	/**
	 * Moves the cursor to the end of the text.
	 */
	public void setCursorToEditTextEnd(EditText et) {
		if (et.getText().toString()!=null) {
			et.setSelection(et.getText().toString().length());
		}
	}
	
	/**
	 * Builds the receiver once and registers it for ten actions. Only the actions tested in
	 * onReceive have any effect. Each error branch removes its progress dialog, turns auto-login
	 * off and shows the reason that was sent, or a default message when none was.
	 */
	private void registerStatusBroadcastReceiver() {
		if (mStatusReceiverListener == null) {
			mStatusReceiverListener = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (action.equals(Constants.PRE_REGISTER_ERROR)) {
						removeDialog(DialogID.REGISTER_TIPS);
			        	SystemConfig.setAutoLoginClient(context, false);
						// The extra keys here must match the ones the sender uses, or every error
						// shows the default text.
						String reasons = intent.getStringExtra("preregister error reason");
						if (DMUtil.isEmpty(reasons)) {
							Toast.makeText(mContext, getResources().getString(R.string.reglg_regist_error_net),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, reasons, Toast.LENGTH_SHORT).show();
						}
					} else if (action.equals(Constants.REGISTER_SUCCESS)) {
						removeDialog(DialogID.REGISTER_TIPS);
						// Registration success finishes the screen with the same LONGIN_SUCCESSED
						// broadcast as cb, but without running the info task.
						SystemConfig.setAutoLoginClient(context, true);
						Intent successIntent = new Intent();
						successIntent.setAction(Constants.LONGIN_SUCCESSED);
						sendBroadcast(successIntent);
						finish();
					} else if (action.equals(Constants.REGISTER_ERROR)) {
						removeDialog(DialogID.REGISTER_TIPS);
						SystemConfig.setAutoLoginClient(context, false);
						ArrayList<String> reasons = intent
								.getStringArrayListExtra("register error reason");
						// With more than one entry, the list is shown as recommended usernames to
						// pick from. Exactly one entry is shown as a long toast. A null or empty
						// list gives the generic message.
						if (reasons != null && reasons.size() > 0) {
							if (reasons.size() > 1) {
								popupRecomendUserNames(reasons);
							} else {
								Toast.makeText(mContext, reasons.get(0),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.reglg_regist_error),
									Toast.LENGTH_SHORT).show();
						}
					} else if (action.equals(Constants.PRE_LOGIN_ERROR)) {
						removeDialog(DialogID.LOGIN_TIPS);
						SystemConfig.setAutoLoginClient(context, false);
						String reasons = intent
								.getStringExtra("prelogin error reason");
						if (DMUtil.isEmpty(reasons)) {
							Toast.makeText(mContext, getResources().getString(R.string.reglg_login_error_net),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, reasons, Toast.LENGTH_SHORT).show();
						}
					} else if (action.equals(Constants.LOGIN_SUCCESS)) {
						// 登录成功后获取用户信息，完成后由cb回调
						loginTask = new SinaWeiboGetInfoTask(cb,context);
                        // The login progress dialog stays up until cb removes it when the task
                        // finishes.
                        loginTask.excute();
					} else if (action.equals(Constants.LOGIN_ERROR)) {
						removeDialog(DialogID.LOGIN_TIPS);
						SystemConfig.setAutoLoginClient(context, false);
						String reasons = intent
								.getStringExtra("login error reason");
						if (DMUtil.isEmpty(reasons)) {
							Toast.makeText(mContext, getResources().getString(R.string.reglg_login_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, reasons, Toast.LENGTH_SHORT).show();
							// When the reason equals this fixed message, focus moves to the
							// password field so it can be typed again.
							if (("用户密码错误").equals(reasons)) {
								etpwd.requestFocus();
							}
						}
					}
					else if (action.equals(Constants.DUOMIFM_QUIT_APP) || action.equals(Constants.DUOMIFM_QUIT_ACTIVITY)) {
						// Quitting closes the screen without sending the cancel broadcast.
						finish();
					}
				}
			};
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.PRE_LOGIN_SUCCESS);
		filter.addAction(Constants.PRE_LOGIN_ERROR);
		filter.addAction(Constants.LOGIN_SUCCESS);
		filter.addAction(Constants.LOGIN_ERROR);
		filter.addAction(Constants.PRE_REGISTER_SUCCESS);
		filter.addAction(Constants.PRE_REGISTER_ERROR);
		filter.addAction(Constants.REGISTER_SUCCESS);
		filter.addAction(Constants.REGISTER_ERROR);
		filter.addAction(Constants.DUOMIFM_QUIT_APP);
		filter.addAction(Constants.DUOMIFM_QUIT_ACTIVITY);
		
		registerReceiver(mStatusReceiverListener, filter);
	}

	/**
	 * 显示推荐用户名选择对话框
	 */
	private void popupRecomendUserNames(ArrayList<String> names) {
		// The dialog object is reused, but the layout is inflated again on each call and set as
		// content, so the new names replace the old ones.
		if (recomendUserNamesDailog == null)
			recomendUserNamesDailog = new Dialog(mContext);
		
		recomendUserNamesLayout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.relative_radio, null);
		recomendUserNamesList = (ListView) recomendUserNamesLayout.findViewById(R.id.relative_radio_list);
		// Must be assigned before the adapter is drawn and before any click, because both index
		// this list.
		namesArrayList = names;
		recomendUserNamesList.setAdapter(new MyRecUserNameAdapter());
		recomendUserNamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						etusername.setText(namesArrayList.get(position));
						etusername.requestFocus();
						etusername.setSelection(etusername.getText().toString().length());
						recomendUserNamesDailog.dismiss();
					}
				});
		Window mWindow = recomendUserNamesDailog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;

		// Tapping outside the dialog closes it without changing the username.
		recomendUserNamesDailog.setCanceledOnTouchOutside(true);
		recomendUserNamesDailog.setTitle(getResources().getString(R.string.reglg_regist_recommend_title));
		recomendUserNamesDailog.setContentView(recomendUserNamesLayout);
		recomendUserNamesLayout.setFocusable(true);
		recomendUserNamesLayout.requestFocus();
		recomendUserNamesDailog.show();
	}

	/**
	 * 显示已登录过的用户名列表对话框
	 */
	private void popupLoginUserNameListDialog() {
		// The dialog object is reused across calls, and a fresh list layout is inflated each time.
		if (loginUserNamesDialog == null)
			loginUserNamesDialog = new Dialog(mContext);
		nameMoreListLayout = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.dialog_listview_layout, null);
		nameMoreList = (ListView) nameMoreListLayout.findViewById(R.id.dialog_listview);
		nameMoreList.setAdapter(new MyLoginUserNameAdapter());
		nameMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes loginNamesArrayList, which must be the same list the
						// adapter shows. It is loaded just below, before show, so the first draw
						// sees it.
						etusername.setText((loginNamesArrayList.get(position))
								.getLoginName());
						etusername.requestFocus();
						etusername.setSelection(etusername.getText().toString().length());
						loginUserNamesDialog.dismiss();
					}
				});
		// Reloaded on every open, so saved users added or removed since the last open appear. The
		// same list also controls which names the username watcher leaves without suggestions.
		loginNamesArrayList = UserDataResolver
				.instance(mContext).getUserInfoList();

		Window mWindow = loginUserNamesDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;

		loginUserNamesDialog.setTitle(mContext.getResources().getString(
				R.string.login_user_more_title));
		loginUserNamesDialog.setCancelable(true);
		loginUserNamesDialog.setCanceledOnTouchOutside(true);
		loginUserNamesDialog.setContentView(nameMoreListLayout);
		loginUserNamesDialog.show();
	}

	/** 推荐用户名的adapter */
	private class MyRecUserNameAdapter extends BaseAdapter {
		/**
		 * Returns 0 rows while no names have been set.
		 */
		public int getCount() {
			return namesArrayList != null ? namesArrayList.size() : 0;
		}

		public Object getItem(int position) {
			return namesArrayList != null ? namesArrayList.get(position) : null;
		}

		public long getItemId(int position) {
			// Every row has id 0. Clicks are handled by position only.
			return 0;
		}

		/**
		 * Reuses a recycled row and its holder when one is passed in, and inflates a new row
		 * otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.relative_radio_row, null);

				holder = new ViewHolder();

				holder.title = (TextView) convertView
						.findViewById(R.id.relative_list_row_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(namesArrayList.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}

	/** 登录用户名的adapter */
	private class MyLoginUserNameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 rows while no saved users are loaded.
			return loginNamesArrayList != null ? loginNamesArrayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return loginNamesArrayList != null ? loginNamesArrayList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position in loginNamesArrayList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.dialog_listview_row, null);

				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.dialog_list_row_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText((loginNamesArrayList.get(position))
					.getLoginName());

			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		switch (id) {
		// 登陆
		case DialogID.LOGIN_TIPS:
			// showDialog builds this once and keeps it until removeDialog is called. Removing it
			// in the receiver and in cb means the next submit builds a new one. It cannot be
			// cancelled, so only those calls close it.
			ProgressDialog preDialog = new ProgressDialog(this);
			preDialog.setTitle(getResources().getString(R.string.reglg_login));
			preDialog.setMessage(getResources().getString(
					R.string.reglg_login_tips));
			preDialog.setCancelable(false);
			mDialog = preDialog;
			break;
		// 注册
		case DialogID.REGISTER_TIPS:
			ProgressDialog regDialog = new ProgressDialog(this);
			regDialog.setTitle(getResources().getString(
					R.string.reglg_register));
			regDialog.setMessage(getResources().getString(
					R.string.reglg_register_tips));
			regDialog.setCancelable(false);
			mDialog = regDialog;
			break;
		default:
			mDialog = super.onCreateDialog(id);
			break;
		}
		return mDialog;
	}
	
	/**
	 * Wraps the list it is given without copying it. Changes to that list show up after
	 * notifyDataSetChanged.
	 */
	private class EmailAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<String> emails;
		public EmailAdapter(Context context,ArrayList<String> emails){
			this.context = context;
			this.emails = emails;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return emails.size();
		}

		@Override
		public Object getItem(int position) {
			return emails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is recycled. Its holder is stored as the row's
			// tag.
			EmailHodler holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.login_reg_listview_layout, null);
				holder = new EmailHodler(convertView);
				convertView.setTag(holder);
			}else{
				holder = (EmailHodler)convertView.getTag();
				
			}
			String email = emails.get(position);
			holder.getEmail().setText(email);
			return convertView;
		}

		/**
		 * Keeps the row view and looks up the text view on the first getEmail call, then reuses
		 * it.
		 */
		private class EmailHodler{
			private View view;
			private TextView email;
			public EmailHodler(View view){
				this.view = view;
			}
			public View getView(){
				return view;
			}
			public TextView getEmail(){
				if(email == null){
					email = (TextView)view.findViewById(R.id.name_list_text);
				}
				return email;
			}
		}
	}
}
