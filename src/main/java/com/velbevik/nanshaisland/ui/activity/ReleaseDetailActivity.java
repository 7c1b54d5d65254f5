/*
 * Collects one posting through a form: up to three pictures, text fields and option toggles, which
 * are then validated and sent to the server. onCreate binds the views and listeners, sets defaults
 * and hides sections according to the "_f_EQI_c0type" extra. A tap on a picture slot opens a
 * camera/album chooser, and onActivityResult scales the chosen image to width 512, encodes it as
 * Base64 and fills the slot. The release button runs verifyRelease, which first copies the form
 * into the static Release fields, then posts them after a one second delay. Slot flags,
 * cameraIconIndex and the two image lists are shared state that must stay in step.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.LoadBitmap;
import Sword.tools.PhotoPreference;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.util.ImageBase64Util;
import com.velbevik.nanshaisland.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners are registered with setOnClickListener(this), so BaseActivity has to supply
 * View.OnClickListener. This class adds the checkbox listener and overrides onClick.
 */
public class ReleaseDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private static final String TAG = ReleaseDetailActivity.class.getSimpleName() ;
	/**
	 * Static, so one value is shared by every instance. onCreate replaces it with the intent's
	 * "title" extra before the title bar is built.
	 */
	private static String TITLE = "发布";
	private LinearLayout layout_picture, layout_title, layout_from, layout_supply, 
						 layout_server, layout_price, layout_expiration, layout_needNum,
						 layout_contacts, layout_phone, layout_address, layout_description;
	private TextView tv_serverWifi, tv_serverPark;
	private LinearLayout layout_fromChoose, layout_supplyChoose;
	private ImageView iv_pictureAdd1;
	private ImageView iv_pictureAdd2;
	private ImageView iv_pictureAdd3;
	private View layout_fromPerson, layout_fromBusiness, layout_supplySell, layout_supplyBuy;
	private CheckBox cb_fromPerson, cb_fromBusiness, cb_supplySell, cb_supplyBuy;
	private EditText et_title, et_price, et_contacts, et_phone, et_address, et_description;
	private TextView tv_expiration;
	private EditText et_need_num;
	private TextView btn_release;
	private ScrollView scrollView;
	/**
	 * Every field is static, so one set of values is shared by all instances and outlives the
	 * activity. onDestroy clears the pictures, and getReleaseInformation overwrites the text
	 * fields before each send. from and supply are only written by the choice handlers, or blanked
	 * when their section is hidden.
	 */
	static class Release{	//发送服务器的参数
		public static String picture1, title, from, supply, server, price, expiration, contacts, 
						phone, address, description, picture2, picture3;
		public static String need_num;
	}
	//相机的图标
	private int camera_icon = R.drawable.ic_release_picture_add;
	//图片数据是否存储
	private boolean isPictureHad1 = false, isPictureHad2 = false, isPictureHad3 = false;
	//相机照相的图片索引
	private int cameraIconIndex = 0;
	//消费设施判断是否选择
	private boolean bWifi, bPark, bBreakfase;
	
	//获取图片路径   
	private String tmpPicturePath ; 
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 0; 
	public static final int REQUEST_CODE_PICK_IMAGE = 1; 
	/**
	 * Holds the most recently created instance, and is passed as the Activity argument to every
	 * PhotoPreference call.
	 */
	public static ReleaseDetailActivity mRDAct;
	
	/**
	 * camera() prefixes this name with the slot number, for example "2_" for slot 2. onDestroy
	 * rebuilds the same names to find camera files it should delete.
	 */
	public final String TEMP_IMAGE_NAME = "NanShaIsland_temp.jpg";
	//点击的图片控件id
	private int choosePictureResId;
	//图片的文件路径列表
	private ArrayList<String> newsImageList;
	//图片的Base64字符串列表
	private ArrayList<String> newsImageBase64List;
	/**
	 * findView must run before anything touches a view field. getExtras() is dereferenced without
	 * a check here, so the starting intent must carry extras with a "title" entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		
		mRDAct = this;
		TITLE = getIntent().getExtras().getString("title");
		initTitleBar(TITLE, null, null, null);
		findView();
		btn_release.setText("发布");
		
		newsImageList = new ArrayList<String>();
		newsImageBase64List = new ArrayList<String>();
		iv_pictureAdd1.setOnClickListener(this);
		iv_pictureAdd2.setOnClickListener(this);
		iv_pictureAdd3.setOnClickListener(this);
		// With all three flags false, this puts the camera icon on slot 1 and sets cameraIconIndex
		// to 1.
		setCameraIcon();
		
		
		cb_fromPerson.setOnCheckedChangeListener(this);
		cb_fromBusiness.setOnCheckedChangeListener(this);
		cb_supplyBuy.setOnCheckedChangeListener(this);
		cb_supplySell.setOnCheckedChangeListener(this);
		tv_serverWifi.setOnClickListener(this);
		tv_serverPark.setOnClickListener(this);
		tv_expiration.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		cb_fromPerson.setOnClickListener(this);
		cb_fromBusiness.setOnClickListener(this);
		cb_supplySell.setOnClickListener(this);
		cb_supplyBuy.setOnClickListener(this);
		layout_fromPerson.setOnClickListener(this);
		layout_fromBusiness.setOnClickListener(this);
		layout_supplySell.setOnClickListener(this);
		layout_supplyBuy.setOnClickListener(this);
		
		// The two calls after this write the default "个人" and "转让" straight into Release; they do
		// not change any checkbox state.
		bWifi = bPark = bBreakfase = false;
		//	个人、商家默认选择项
		clickFromChoose(R.id.cb_from_person);
		//供需选择默认转让
		clickSupplyChoose(R.id.cb_supply_sell);
		
		// Without the type extra no section is hidden, and every section in the layout is
		// validated and sent.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("_f_EQI_c0type")) {
			Integer shopType = getIntent().getExtras().getInt("_f_EQI_c0type");
			Log.v(TAG, shopType + "");
			filterLayout(shopType);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is routed through PhotoPreference, which turns the request/result
		// pair into a file path. The slot it belongs to comes from choosePictureResId, which was
		// set before the chooser opened.
		String path = PhotoPreference.onActivityResultToPath(mRDAct, requestCode,resultCode, data);
		// 压缩图片  
        BitmapFactory.Options options = new BitmapFactory.Options();   
        options.inJustDecodeBounds = true; // 不加载图片到内存，仅得到图片宽高   
        BitmapFactory.decodeFile(path, options);  
        // 压缩的宽高
        int w = 512;
        // Keeps the aspect ratio at width 512. For a 2048x1536 image, 2048/512f = 4.0, so h =
        // 1536/4 = 384.
        int h = (int) (options.outHeight / (options.outWidth / 512f));
        //转换为Base64
		if (path.length() > 0) {
			// Filling the slot and appending to both lists keeps list position i tied to slot i+1.
			// This holds because onClick sends a new picture to the lowest empty slot, and
			// deletePicture shifts later pictures down.
			String imgBase64Str = ImageBase64Util.convertToBase64(path, w, h);
			addPicture(choosePictureResId, path, imgBase64Str);
			newsImageList.add(path);
			newsImageBase64List.add(imgBase64Str);
		}
	}

	/**
	 * 加载图片控件
	 * @param resId
	 * @param imgUrl
	 * @param imageBase64
	 */
	private void addPicture(int resId, String imgUrl, String imageBase64){
		// Each case sets its slot flag before calling setCameraIcon, so the icon moves on to the
		// next empty slot instead of this one. The decoded bitmap is set last, replacing whatever
		// placeholder setCameraIcon just drew. An id that is not a slot changes nothing.
		switch (resId) {
		case R.id.iv_picture_add1:
			isPictureHad1 = true;
			setCameraIcon();
			Release.picture1 = imageBase64;
			iv_pictureAdd1.setImageBitmap(LoadBitmap.getBitmap(getApplicationContext(), imgUrl, R.dimen.release_picture_width, R.dimen.release_picture_width));
			break;
		case R.id.iv_picture_add2:
			isPictureHad2 = true;
			setCameraIcon();
			Release.picture2 = imageBase64;
			iv_pictureAdd2.setImageBitmap(LoadBitmap.getBitmap(getApplicationContext(), imgUrl, R.dimen.release_picture_width, R.dimen.release_picture_width));
			break;
		case R.id.iv_picture_add3:
			isPictureHad3 = true;
			setCameraIcon();
			Release.picture3 = imageBase64;
			iv_pictureAdd3.setImageBitmap(LoadBitmap.getBitmap(getApplicationContext(), imgUrl, R.dimen.release_picture_width, R.dimen.release_picture_width));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置相机图标
	 */
	public void setCameraIcon(){
		//图片1为空
		if (!isPictureHad1) {
			//原相机为2
			if (cameraIconIndex == 2) {
				// Finds the first empty slot in order 1, 2, 3. If the icon sat on another slot,
				// that slot is reset to the plain placeholder, and camera_icon is drawn on the
				// chosen slot. Example: slot 2 has just been filled while the icon was at 2, so
				// slot 2 gets the placeholder (the bitmap covers it next) and slot 3 gets the
				// icon, giving index 3.
				iv_pictureAdd2.setImageResource(R.drawable.ic_release_picture);
			}
			//原相机为3
			else if (cameraIconIndex == 3) {
				iv_pictureAdd3.setImageResource(R.drawable.ic_release_picture);
			}
			iv_pictureAdd1.setImageResource(camera_icon);
			cameraIconIndex = 1;
		} 
		//图片2为空
		else if (!isPictureHad2) {
			//原相机为1
			if (cameraIconIndex == 1) {
				iv_pictureAdd1.setImageResource(R.drawable.ic_release_picture);
			} 
			//原相机为3
			else if (cameraIconIndex == 3) {
				iv_pictureAdd3.setImageResource(R.drawable.ic_release_picture);
			}
			iv_pictureAdd2.setImageResource(camera_icon);
			cameraIconIndex = 2;
		}
		//图片3为空
		else if (!isPictureHad3) {
			//原相机为1
			if (cameraIconIndex == 1) {
				iv_pictureAdd1.setImageResource(R.drawable.ic_release_picture);
			} 
			//原相机为2
			else if (cameraIconIndex == 2) {
				iv_pictureAdd2.setImageResource(R.drawable.ic_release_picture);
			}
			cameraIconIndex = 3;
			iv_pictureAdd3.setImageResource(camera_icon);
		}
		else{
			// All three slots are full, so no slot shows the camera icon. No image is reset here;
			// when reached from addPicture, the slot that held the icon gets its bitmap right
			// after.
			cameraIconIndex = 0;
		}
	}
	
	/**
	 * 释放加载的图片id
	 * @param resId
	 */
	private void removePicture(int resId){
		// Clears one slot's bitmap, Release field and flag. The image lists and cameraIconIndex
		// are left alone, so callers must fix the lists and call setCameraIcon themselves.
		switch (resId) {
		case R.id.iv_picture_add1:
			iv_pictureAdd1.setImageBitmap(null);
			iv_pictureAdd1.setImageResource(R.drawable.ic_release_picture);
			Release.picture1 = null;
			isPictureHad1 = false;
			break;
		case R.id.iv_picture_add2:
			iv_pictureAdd2.setImageBitmap(null);
			iv_pictureAdd2.setImageResource(R.drawable.ic_release_picture);
			Release.picture2 = null;
			isPictureHad2 = false;
			break;
		case R.id.iv_picture_add3:
			iv_pictureAdd3.setImageBitmap(null);
			iv_pictureAdd3.setImageResource(R.drawable.ic_release_picture);
			Release.picture3 = null;
			isPictureHad3 = false;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes the picture at list position index (0-2) and shifts later pictures down a slot.
	 * Example with three pictures and index 0: slot 1 is cleared, entry 1 is redrawn in slot 1 and
	 * entry 2 in slot 2, and slot 3 is left empty. The entries are removed from the lists only
	 * afterwards, because the shift reads the old positions 1 and 2.
	 */
	public void deletePicture(int index){
		if (index == 0) {
			removePicture(R.id.iv_picture_add1);
			if (isPictureHad2) {
				removePicture(R.id.iv_picture_add2);
				addPicture(R.id.iv_picture_add1, newsImageList.get(1), newsImageBase64List.get(1));
			}if (isPictureHad3) {
				removePicture(R.id.iv_picture_add3);
				addPicture(R.id.iv_picture_add2, newsImageList.get(2), newsImageBase64List.get(2));
			}
		}else if (index == 1) {
			removePicture(R.id.iv_picture_add2);
			if (isPictureHad3) {
				removePicture(R.id.iv_picture_add3);
				addPicture(R.id.iv_picture_add2, newsImageList.get(2), newsImageBase64List.get(2));
			}
		}else if(index == 2){
			removePicture(R.id.iv_picture_add3);
		}
		// index must be a valid position in both lists, or ArrayList.remove throws
		// IndexOutOfBoundsException.
		newsImageList.remove(index);
		newsImageBase64List.remove(index);
		// After the shift, the last previously filled slot is empty. This moves the camera icon
		// there, for example to slot 3 when all three were full (index 0).
		setCameraIcon();
	}
	
	
	/** 
     * 判断sdcard是否被挂载 
     */  
    private boolean hasSdcard(){  
        // 判断sdcard是否存在  
        boolean hasSDcard = Environment.getExternalStorageState()  
                .equals(Environment.MEDIA_MOUNTED);  
        return hasSDcard;  
    }  

	protected void camera() {
		// The file name must be set before choosePhoto, because PhotoPreference keeps it as static
		// state. If choosePictureResId matches no slot, the previous name stays in effect.
		if (choosePictureResId == R.id.iv_picture_add1) {
			PhotoPreference.setPathName("1_" + TEMP_IMAGE_NAME);
		} else if (choosePictureResId == R.id.iv_picture_add2) {
			PhotoPreference.setPathName("2_" + TEMP_IMAGE_NAME );
		} else if (choosePictureResId == R.id.iv_picture_add3) {
			PhotoPreference.setPathName("3_" + TEMP_IMAGE_NAME );
		}
		PhotoPreference.choosePhoto(mRDAct, PhotoPreference.SELECT_CAMERA);
	}

	protected void getImageFromAlbum() {
		// Album picks set no file name, so their paths never match the temp names that onDestroy
		// deletes.
		PhotoPreference.choosePhoto(mRDAct, PhotoPreference.SELECT_PICTURE);
	}
	
	//根据传入的不同父类id，过滤不同的布局
	private void filterLayout(Integer shopType) {
		// Types 1-5 hide sections; case 4 is the only one that shows a section. A null or unknown
		// type keeps the inflated layout. Hidden sections are skipped by verifyRelease, and
		// getReleaseInformation blanks the from/supply values of hidden sections.
		if (shopType != null) {
			switch (shopType) {
			case 1:
				Log.v(TAG, "发布我的优惠");
				layout_supply.setVisibility(View.GONE);
				layout_from.setVisibility(View.GONE);
				break;
			case 2:
				Log.v(TAG, "发布乐活南沙");
				layout_supply.setVisibility(View.GONE);
				layout_expiration.setVisibility(View.GONE);
				break;
			case 3:
				Log.v(TAG, "发布生活家");
				layout_expiration.setVisibility(View.GONE);
				break;
			case 4:
				Log.v(TAG, "发布生活管家");
				layout_supply.setVisibility(View.GONE);
				layout_expiration.setVisibility(View.GONE);
				layout_needNum.setVisibility(View.VISIBLE);
				break;
			case 5:
				Log.v(TAG, "发布活动展会");
				layout_supply.setVisibility(View.GONE);
				layout_phone.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each cast must match the view type in activity_release. The release button is a TextView
	 * with the id button_ok.
	 */
	private void findView() {
		layout_picture = (LinearLayout) findViewById(R.id.layout_picture);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_from = (LinearLayout) findViewById(R.id.layout_from);
		layout_supply = (LinearLayout) findViewById(R.id.layout_supply);
		layout_server = (LinearLayout) findViewById(R.id.layout_server);
		layout_price = (LinearLayout) findViewById(R.id.layout_price);
		layout_expiration = (LinearLayout) findViewById(R.id.layout_expiration);
		layout_needNum = (LinearLayout) findViewById(R.id.layout_need_num);
		layout_contacts = (LinearLayout) findViewById(R.id.layout_contacts);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_description = (LinearLayout) findViewById(R.id.layout_description);
		
		layout_fromChoose = (LinearLayout) findViewById(R.id.layout_from_choose);
		layout_supplyChoose = (LinearLayout) findViewById(R.id.layout_supply_choose);
		
		iv_pictureAdd1 = (ImageView) findViewById(R.id.iv_picture_add1);
		iv_pictureAdd2 = (ImageView) findViewById(R.id.iv_picture_add2);
		iv_pictureAdd3 = (ImageView) findViewById(R.id.iv_picture_add3);
		layout_fromPerson = findViewById(R.id.layout_from_person);
		layout_fromBusiness = findViewById(R.id.layout_from_business);
		layout_supplySell = findViewById(R.id.layout_supply_sell);
		layout_supplyBuy = findViewById(R.id.layout_supply_buy);
		cb_fromPerson = (CheckBox) findViewById(R.id.cb_from_person);
		cb_fromBusiness = (CheckBox) findViewById(R.id.cb_from_business);
		cb_supplySell = (CheckBox) findViewById(R.id.cb_supply_sell);
		cb_supplyBuy = (CheckBox) findViewById(R.id.cb_supply_buy);
		tv_serverWifi = (TextView) findViewById(R.id.tv_server_wifi);
		tv_serverPark = (TextView) findViewById(R.id.tv_server_park);
		
		et_title = (EditText) findViewById(R.id.et_title);
		et_price = (EditText) findViewById(R.id.et_price);
		tv_expiration = (TextView) findViewById(R.id.tv_expiration);
		et_contacts = (EditText) findViewById(R.id.et_contacts);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_description = (EditText) findViewById(R.id.et_description);
		et_need_num = (EditText) findViewById(R.id.et_need_num);
		
		btn_release = (TextView) findViewById(R.id.button_ok);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
	}
	
	/**
	 *	checkBox选择效果 
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		//个人、商家默认选择项
		if (cb_fromPerson.isChecked()) 			clickFromChoose(cb_fromPerson.getId());
		else if (cb_fromBusiness.isChecked()) 	clickFromChoose(cb_fromBusiness.getId());
		//供需 转让、求购 选择项
		if (cb_supplyBuy.isChecked()) 			clickSupplyChoose(cb_supplyBuy.getId());
		else if (cb_supplySell.isChecked()) 	clickSupplyChoose(cb_supplySell.getId());
	}

	/**
	 * Calls super first so BaseActivity still gets the click, then handles the ids of this screen.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_picture_add1:
			if (isPictureHad1) {
				Bundle bundle = new Bundle();
				// The list object itself is put in a Bundle, which is nested under the extra
				// "imgUrls" together with the tapped position.
				bundle.putStringArrayList("imgUrls", newsImageList);
				bundle.putInt("index", 0);
				Intent intent = new Intent(ReleaseDetailActivity.this, ReleaseImageActivity.class);
				intent.putExtra("imgUrls", bundle);
				startActivity(intent);
			} else {
				uploadPicture(R.id.iv_picture_add1);
			}
			break;
		case R.id.iv_picture_add2:
			if (isPictureHad2) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("imgUrls", newsImageList);
				bundle.putInt("index", 1);
				Intent intent = new Intent(ReleaseDetailActivity.this, ReleaseImageActivity.class);
				intent.putExtra("imgUrls", bundle);
				startActivity(intent);
				
			} else {
				// Redirects to the lowest empty slot. For example, tapping slot 2 while slot 1 is
				// empty starts the chooser for slot 1.
				int index = R.id.iv_picture_add2;
				if(!isPictureHad1) index = R.id.iv_picture_add1;
				uploadPicture(index);
			}
			break;
		case R.id.iv_picture_add3:
			if (isPictureHad3) {
				Bundle  bundle = new Bundle();
			  	bundle.putStringArrayList("imgUrls", newsImageList);
			  	bundle.putInt("index",2);
				Intent intent = new Intent(ReleaseDetailActivity.this,ReleaseImageActivity.class);
				intent.putExtra("imgUrls", bundle);
				startActivity(intent);
				
			} else {
				int index = R.id.iv_picture_add3;
				if(!isPictureHad1)  index = R.id.iv_picture_add1;
				else if(!isPictureHad2) index = R.id.iv_picture_add2;
				uploadPicture(index);
			}
			break;
		case R.id.layout_from_person:	//个人、商家默认选择项
			// A tap on a row checks that row's box and unchecks the other. The setChecked calls
			// fire onCheckedChanged, which writes Release.from or Release.supply.
			if (!cb_fromPerson.isChecked()) 			cb_fromPerson.setChecked(true);
			if (cb_fromBusiness.isChecked())			cb_fromBusiness.setChecked(false);
			break;
		case R.id.cb_from_person:
			// A tap on the box has already toggled the box itself, so only the partner box is
			// unchecked here.
			if (cb_fromBusiness.isChecked())			cb_fromBusiness.setChecked(false);
			break;
		case R.id.layout_from_business:	//商家、个人默认选择项
			if (!cb_fromBusiness.isChecked()) 			cb_fromBusiness.setChecked(true);
			if (cb_fromPerson.isChecked())				cb_fromPerson.setChecked(false);
			break;
		case R.id.cb_from_business:
			if (cb_fromPerson.isChecked())				cb_fromPerson.setChecked(false);
			break;
		case R.id.layout_supply_sell:	//供需 转让、求购 默认选择项
			if (!cb_supplySell.isChecked()) 			cb_supplySell.setChecked(true);
			if (cb_supplyBuy.isChecked())				cb_supplyBuy.setChecked(false);
			break;
		case R.id.cb_supply_sell:
			if (cb_supplyBuy.isChecked())				cb_supplyBuy.setChecked(false);
			break;
		case R.id.layout_supply_buy:	//供需 求购、转让 默认选择项
			if (!cb_supplyBuy.isChecked()) 				cb_supplyBuy.setChecked(true);
			if (cb_supplySell.isChecked())				cb_supplySell.setChecked(false);
			break;
		case R.id.cb_supply_buy:
			if (cb_supplySell.isChecked())				cb_supplySell.setChecked(false);
			break;
		case R.id.tv_server_wifi:
		case R.id.tv_server_park:
			clickServerChoose(v.getId());
			break;
		case R.id.tv_expiration:
			setExpiration();
			break;
		case R.id.button_ok:
			if (verifyRelease()) {
				showDialogProgress("正在发布，请稍后...");
				// The request is built one second after the progress dialog is shown, on the main
				// looper. getInt returns 0 for a missing key, and getCurrentUser() must return a
				// user here.
				new Handler(getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						Integer shopType = getIntent().getExtras().getInt("_f_EQI_c0type");
						Integer typeId = getIntent().getExtras().getInt("typeId");
						sendAjaxRelease(MyApplication.getCurrentUser().getId(), shopType, typeId);
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}
	//校验发布信息
	private boolean verifyRelease() {
		// getReleaseInformation runs first, so every check reads the current field text. Checks
		// run in a fixed order and stop at the first failure, which gets an error and focus. Apart
		// from picture 1, a field is checked only when its section is visible. true is returned
		// only when every check passes.
		boolean flag = false;
		getReleaseInformation();
		if (Release.picture1 == null || Release.picture1.length() == 0) {
			iv_pictureAdd1.setFocusable(true);
			iv_pictureAdd1.setFocusableInTouchMode(true);
			iv_pictureAdd1.requestFocus();
			// Picture 1 is always required. The form scrolls to the top so the empty slot can be
			// seen behind the alert.
			scrollView.smoothScrollTo(0, 0);
			  // 创建构造器
			new AlertDialog.Builder(ReleaseDetailActivity.this)               
                .setMessage("请添加一张图片")
                .setPositiveButton("确定", null)
                .show();
		}else if(StringUtils.isEmpty(Release.title) && layout_title.getVisibility() == View.VISIBLE){
			et_title.setError("标题不能为空");
			et_title.setFocusable(true);
			et_title.setFocusableInTouchMode(true);
			et_title.requestFocus();
		}else if(StringUtils.isEmpty(Release.price) && layout_price.getVisibility() == View.VISIBLE){
			et_price.setError("价钱不能为空");
			et_price.setFocusable(true);
			et_price.setFocusableInTouchMode(true);
			et_price.requestFocus();
		}else if(tv_expiration.getVisibility() == View.VISIBLE 
				&& StringUtils.isEmpty(Release.expiration) && layout_expiration.getVisibility() == View.VISIBLE){
			tv_expiration.setError("截止日期不能为空");
			tv_expiration.setFocusable(true);
			tv_expiration.setFocusableInTouchMode(true);
			tv_expiration.requestFocus();
		}else if(StringUtils.isEmpty(Release.need_num) && layout_needNum.getVisibility() == View.VISIBLE){
			et_need_num.setError("不能为空");
			et_need_num.setFocusable(true);
			et_need_num.setFocusableInTouchMode(true);
			et_need_num.requestFocus();
		}else if(StringUtils.isEmpty(Release.contacts) && layout_contacts.getVisibility() == View.VISIBLE){
			et_contacts.setError("联系人不能为空");
			et_contacts.setFocusable(true);
			et_contacts.setFocusableInTouchMode(true);
			et_contacts.requestFocus();
		}else if(StringUtils.isEmpty(Release.phone) && layout_phone.getVisibility() == View.VISIBLE){
			et_phone.setError("联系电话不能为空");
			et_phone.setFocusable(true);
			et_phone.setFocusableInTouchMode(true);
			et_phone.requestFocus();
		}else if(StringUtils.isEmpty(Release.address) && layout_address.getVisibility() == View.VISIBLE){
			et_address.setError("地址不能为空");
			et_address.setFocusable(true);
			et_address.setFocusableInTouchMode(true);
			et_address.requestFocus();
		}else if(StringUtils.isEmpty(Release.description) && layout_description.getVisibility() == View.VISIBLE){
			et_description.setError("描述不能为空");
			et_description.setFocusable(true);
			et_description.setFocusableInTouchMode(true);
			et_description.requestFocus();
		}else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 图片添加
	 * @param resId
	 */
	private void uploadPicture(final int resId) {
		// The target slot is saved before the dialog opens, because the camera and album results
		// arrive later in onActivityResult. Item 0 of R.array.img_choose opens the camera and item
		// 1 the album. Cancelling leaves choosePictureResId as set.
		choosePictureResId = resId;
		new AlertDialog.Builder(ReleaseDetailActivity.this).setTitle("请选择获取图片方式")
				.setItems(R.array.img_choose, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							camera();
							break;
						case 1:
							getImageFromAlbum();
							break;

						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	//选择时间框
	private void setExpiration() {
		// The dialog starts seven days after today; the day is passed as day-of-month plus 7.
		Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(ReleaseDetailActivity.this, new DatePickerDialog.OnDateSetListener() {  
            /**  
             * params：dp：该事件关联的组件  
             * params：year：当前选择的年  
             * params：month：当前选择的月  
             * params：dayOfMonth：当前选择的日
             *   
             */  
            @Override  
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {  //更改截止日期的显示内容为当前选择的日期  
                // The month is zero-based, so 1 is added, and there is no zero padding: month 0
                // and day 5 give text ending in "-1-5".
                String date = String.valueOf(year) + "-" + (month+1) + "-" + dayOfMonth;
                tv_expiration.setText(date);
                // Clears the error that verifyRelease sets when no date has been chosen.
                if (tv_expiration.getError() != null && tv_expiration.getError().length() > 0) {
                	tv_expiration.setError(null, null);
				}
            }  
        }, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 7);
        dialog.show();
	}
	
	//获取EditText Text
	private void getReleaseInformation() {
		Release.title = et_title.getText().toString();
		// from and supply are overwritten only when their section is hidden. Otherwise they keep
		// what the checkbox handlers wrote.
		if (layout_supply.getVisibility() == View.GONE) {
			Release.supply = "";
		}
		if (layout_from.getVisibility() == View.GONE) {
			Release.from = "";
		}
		String server = "";
		if (bWifi)	server += "WIFI、";
		if (bPark)	server += "停车位、";
		if (bBreakfase)	server += "早餐、";
		if (!StringUtils.isEmpty(server)) {
			// Removes the single trailing "、" separator. With bWifi and bPark set, "WIFI、停车位、"
			// becomes "WIFI、停车位"; with no flag set the empty string stays as it is.
			server = server.substring(0, server.length() - 1);
		}
		Release.server = server;
		Release.price = et_price.getText().toString();
		Release.expiration = tv_expiration.getText().toString();
		Release.contacts = et_contacts.getText().toString();
		Release.phone = et_phone.getText().toString();
		Release.address = et_address.getText().toString();
		Release.description = et_description.getText().toString();
		Release.need_num = et_need_num.getText().toString();
	}

	//发送发布请求
	private void sendAjaxRelease(Integer userId, Integer shopType, Integer typeId) {
		AjaxParams ajaxParams = new AjaxParams();
		// Picture 1 is sent twice, as bstr1 and as thumbnail. Empty picture slots are passed as
		// null values.
		ajaxParams.put("bstr1", Release.picture1);
		ajaxParams.put("thumbnail", Release.picture1);//为缩略
		ajaxParams.put("bstr2", Release.picture2);
		ajaxParams.put("bstr3", Release.picture3);
		ajaxParams.put("shop.title", Release.title);
		ajaxParams.put("shop.source", Release.from);
		ajaxParams.put("shop.hasNeed", Release.supply);
		ajaxParams.put("shop.hasService", Release.server);
		ajaxParams.put("shop.price", Release.price);
		ajaxParams.put("endDate", Release.expiration);
		ajaxParams.put("shop.contact", Release.contacts);
		ajaxParams.put("shop.contactPhone", Release.phone);
		ajaxParams.put("shop.address", Release.address);
		ajaxParams.put("shop.description", Release.description);
		ajaxParams.put("shop.zpNum",Release.need_num);
		ajaxParams.put("adid", "" + userId);
		ajaxParams.put("pid", "" + typeId);
		// Longitude and latitude are added only while the app reports a known location.
		if (MyApplication.coordinate.isLocation == true) {
			ajaxParams.put("diffx", MyApplication.coordinate.lon + "");
			ajaxParams.put("diffy", MyApplication.coordinate.lat + "");
		}
		
		if (Release.picture1 != null)	Log.v("Sword", Release.picture1.length() + "");
		if (Release.picture2 != null)	Log.v("Sword", Release.picture2.length() + "");
		if (Release.picture3 != null)	Log.v("Sword", Release.picture3.length() + "");
		Log.v("Sword", "标题:" + Release.title);
		Log.v("Sword", "来源:" + Release.from);
		Log.v("Sword", "供需:" + Release.supply);
		Log.v("Sword", "服务:" + Release.server);
		Log.v("Sword", "价格:" + Release.price);
		Log.v("Sword", "截止日期:" + Release.expiration);
		Log.v("Sword", "联系人:" + Release.contacts);
		Log.v("Sword", "联系电话:" + Release.phone);
		Log.v("Sword", "地址:" + Release.address);
		Log.v("Sword", "描述:" + Release.description);
		Log.v("Sword", userId + "");
		Log.v("Sword", "shopType:" + shopType);
		Log.v("Sword", "typeId" + typeId);
		
		// Both callbacks close the progress dialog shown by onClick. Failure shows the error
		// number and message.
		MyApplication.getFinalHttp().post(Config.RELEASE, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showDialogMessage(errorNo + "--" + "发送数据失败--" + strMsg, null);
				cancalDialogProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancalDialogProgress();
				Log.v(TAG, t);
				JSONObject json;
				try {
					json = new JSONObject(t);
					// A status of 1 reports failure, and 2 reports success, after which OK leaves
					// the screen via onBackPressed. Any other status shows nothing. A body that is
					// not JSON, or lacks "status", is reported as failure.
					Integer status = json.getInt("status");
					switch (status) {
					case 1:
						showDialogMessage("发布失败", null);
						break;
					case 2:
						showDialogMessage("发布成功，请等待审核", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
						});
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showDialogMessage("发布失败", null);
				}
			}

		});
	}
	
	@Override
	public void onBackPressed() {
		// The static flag on ReleaseTypecouponsActivity is set before finishing. This runs on both
		// the back key and the success dialog.
		ReleaseTypecouponsActivity.isCancelDialog = true;
		super.onBackPressed();
	}
	
	/**
	 * 设置选择项
	 */
	private void clickFromChoose(int id){
		// Ids other than the two "from" checkboxes leave Release.from unchanged.
		switch (id) {
		case R.id.cb_from_person:
			Release.from = "个人";
			break;
		case R.id.cb_from_business:
			Release.from = "商家";
			break;

		default:
			break;
		}
	}
	private void clickSupplyChoose(int id){
		// Ids other than the two supply checkboxes leave Release.supply unchanged.
		switch (id) {
		case R.id.cb_supply_sell:
			Release.supply = "转让";
			break;
		case R.id.cb_supply_buy:
			Release.supply = "求购";
			break;

		default:
			break;
		}
	}
	private void clickServerChoose(int id){
		// Each tap flips both the view's selected state and its flag, so the two stay equal.
		// getReleaseInformation reads the flags to build the service string.
		switch (id) {
		case R.id.tv_server_wifi:
			if (bWifi) {
				tv_serverWifi.setSelected(false);
			} else {
				tv_serverWifi.setSelected(true);
			}
			bWifi = !bWifi;
			break;
		case R.id.tv_server_park:
			if (bPark) {
				tv_serverPark.setSelected(false);
			} else {
				tv_serverPark.setSelected(true);
			}
			bPark = !bPark;
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Only camera files are deleted, and the match is by position: position i must equal
		// sdImgPath + "/" + (i+1) + "_" + TEMP_IMAGE_NAME. A camera file is therefore deleted only
		// while it sits in the slot whose number it carries.
		for(int i=0; i < newsImageList.size();i++){
			if(newsImageList.get(i).equalsIgnoreCase(PhotoPreference.sdImgPath+"/"+(i+1)+"_"+TEMP_IMAGE_NAME)){     
				PhotoPreference.deletePic(mRDAct,newsImageList.get(i));
			} 
		}
		// This clears the static Release picture fields, so they do not carry over into the next
		// instance.
		removePicture(R.id.iv_picture_add1);
		removePicture(R.id.iv_picture_add2);
		removePicture(R.id.iv_picture_add3);
		super.onDestroy();
	}
	
}
