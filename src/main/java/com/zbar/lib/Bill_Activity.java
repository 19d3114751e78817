/*
 * Shows one month's bills for the current shop from either a 支付宝 or a 微信 backend, and opens a
 * detail screen for a tapped bill. getBillList fetches the chosen month from bill_url, then fills
 * the total and the list. It runs again whenever the month, the payment channel or a
 * pull-to-refresh changes what to show. pay_sta, bill_url, selectedYear and selectedMonth are
 * shared state: the picker callbacks write them first and getBillList reads them afterwards. A
 * blocking progress dialog covers each request and is dismissed in both the success and the
 * failure callback.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.client.PickDialog;
import com.zbar.client.PickDialogListener;
import com.zbar.lib.adapter.CustomAdapter;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.zhangdan;
import com.zbar.lib.bean.zhangdanlist;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.net.JsonUtil;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.view.CustomListView;
import com.zbar.lib.view.DoubleDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Bill_Activity extends Activity {
	private TextView  head_title,head_black,right_title,s_money,year,month;
	CustomListView listView;
	private LinearLayout set_date;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private String bill_url;
	CustomAdapter customAdapter;
	private Dialog mDialog;
	private PickDialog pickDialog;
	/**
	 * Bills from the last successful response; list rows map onto it with an offset of one, and it
	 * stays null until a response parses.
	 */
	private List<zhangdanlist> mzhangdanlist = null;
	/**
	 * Channel names offered by the picker; their indices are the positions passed to
	 * onListItemClick.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Query year and one-based month for the next request, written by the date picker before it
	 * calls getBillList.
	 */
	private int selectedYear;
	private int selectedMonth;
	private  String pay_sta="1";//1代表支付宝
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		list.add("支付宝");
		list.add("微信");
		appContext = ((AppContext) getApplication());
		selectedYear=MyUtil.getData("year");
		// Adds one so the month sent to the server is one-based, matching what the date picker
		// stores.
		selectedMonth=MyUtil.getData("month")+1;
		setContentView(R.layout.activity_bill);
		bill_url="https://zfb.payments.example/Api/Shop/zfb_orderTwo";
		// The request's success callback writes to s_money and listView, which initView assigns
		// right after this call.
		getBillList();
	    initView();
	}
	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("账单");
		head_black=(TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		right_title=(TextView) findViewById(R.id.right_title);
		right_title.setText("支付宝");
		right_title.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		s_money=(TextView) findViewById(R.id.s_money);
		 year=(TextView) findViewById(R.id.year);
		 year.setText(MyUtil.getData("year")+"");
		 month=(TextView) findViewById(R.id.month);
		 month.setText((MyUtil.getData("month")+1)+"");
		 set_date = (LinearLayout) findViewById(R.id.set_date);
		 set_date.setOnClickListener(new View.OnClickListener() {
				 // Captured once when the listener is created, so the picker opens at that
				 // moment's date rather than at the last chosen month.
				 Calendar c = Calendar.getInstance();
				@Override
				public void onClick(View v) {
					new DoubleDatePickerDialog(Bill_Activity.this,0,new DoubleDatePickerDialog.OnDateSetListener(){
				            @Override
				            public void onDateSet(DatePicker startDatePicker, int startYear,
				                    int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker,
				                    int endYear, int endMonthOfYear, int endDayOfMonth) {
				            	// DatePicker months are zero-based, so a March pick arrives as 2
				            	// and is stored and sent as 3; only the start date is used, and
				            	// the end date values are ignored.
				            	int monthOfYear=startMonthOfYear+1;
				            	selectedYear=startYear;
				            	selectedMonth=monthOfYear;
				            	year.setText(startYear+"年");
				            	month.setText(monthOfYear+"");
				            	getBillList();
				            }
				        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),false).show(); 
				}
		    });
		listView = (CustomListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(pay_sta.equals("1")){
					Bundle b=new Bundle();
					// Position minus one indexes the bill list, so row 1 maps to bill 0.
					b.putString("BILL_ID", mzhangdanlist.get(position-1).getId());
					b.putString("BILL_XM", mzhangdanlist.get(position-1).getName());
					// BILL_NAME carries the channel code so the detail screen can tell the two
					// channels apart; it is the only value that differs between the branches.
					b.putString("BILL_NAME", "1");
					GlobalUtil.startActivity(Bill_Activity.this, Bill_Details_Activity.class, b);
				}else if(pay_sta.equals("2")){
					Bundle b=new Bundle();
					b.putString("BILL_ID", mzhangdanlist.get(position-1).getId());
					b.putString("BILL_XM", mzhangdanlist.get(position-1).getName());
					b.putString("BILL_NAME", "2");
					GlobalUtil.startActivity(Bill_Activity.this, Bill_Details_Activity.class, b);
				}
			}
		});
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads the same month and channel, reusing the current selectedYear,
				// selectedMonth and bill_url.
				getBillList();
			}
		});
	}
	/**
	 * Runs on the main thread; REFRESH_DATA_FINISH, which getBillList's callbacks send, redraws
	 * the rows and ends the list's refresh state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if(customAdapter!=null){
					customAdapter.notifyDataSetChanged();
				}
				listView.onLoadComplete();
				break;
			case REFRESH_DATA_FINISH:
				if(customAdapter!=null){
					customAdapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * Fetches up to 1000 bills (page 1) for selectedYear and selectedMonth, this shop and this
	 * login, from the current bill_url, then replaces the adapter with one built on the new list.
	 */
	private void getBillList() {
		showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
		HttpUtils http = new HttpUtils();
		// Parameters are path segments: for month 3 the URL continues /M/3/shop_id/…/login_name/…
		// after whichever channel's base bill_url is current.
		http.send(HttpRequest.HttpMethod.GET,
				bill_url+"/page/1/num/1000/Y/"+selectedYear+"/M/"+selectedMonth+"/shop_id/"+appContext.getShop_id()+"/login_name/"+appContext.getLoginName(),
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.d("onLoading()");
						Log.i("BillTag", bill_url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismisses the dialog shown at the start of this request.
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// A null or empty body skips parsing, which leaves the previous list,
						// total and adapter in place while the refresh still finishes.
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							zhangdan resultObj = JsonUtil.json2Bean(
									responseInfo.result,
									new TypeToken<zhangdan>() {
									});
							if (null != resultObj) {
								mzhangdanlist=resultObj.getList();
								// The server's total goes to s_money, and a new adapter replaces
								// the old one rather than updating it.
								s_money.setText(resultObj.getMoney()+"");
								customAdapter = new CustomAdapter(getApplication(), mzhangdanlist);
								listView.setAdapter(customAdapter);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						if (customAdapter != null) {
							customAdapter.notifyDataSetChanged();
						}
						// Sent on both success and failure so the list's refresh indicator ends
						// either way.
						handler.sendEmptyMessage(REFRESH_DATA_FINISH);
					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						LogUtils.d("onFailure()");
						handler.sendEmptyMessage(REFRESH_DATA_FINISH);
					}
				});
	}

	/**
	 * Shows a modal progress dialog with the given layout and stores it in mDialog, which the
	 * request callbacks dismiss.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes HOME and SEARCH; other keys pass through, and setCancelable(false)
				// stops BACK and outside touches from dismissing it.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(false);
		mDialog.show();
		// Content is set after show(), since AlertDialog installs its own layout when first shown
		// and would replace a layout set earlier.
		mDialog.setContentView(layout);

	}
	/**
	 * Opens the channel picker; choosing an entry switches pay_sta, bill_url and the header label,
	 * then reloads the bills.
	 */
	private void showDialog() {
		pickDialog = new PickDialog(Bill_Activity.this, getString(R.string.title),
				new PickDialogListener() {
					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onListItemLongClick(int position, String item) {
					}

					@Override
					public void onListItemClick(int position, String item) {
						// Matches on the displayed name, so these strings must equal the ones
						// added to list in onCreate.
						if(list.get(position).equals("支付宝")){
							pay_sta="1";
							bill_url="https://zfb.payments.example/Api/Shop/zfb_orderTwo";
							
						}else if(list.get(position).equals("微信")){
							pay_sta="2";
							bill_url="https://fwc.payments.example/Wxpay/Index/wxlist/";
						}
						getBillList();
						right_title.setText(""+list.get(position));
					}
					@Override
					public void onLeftBtnClick() {
					}

					@Override
					public void onCancel() {
					}
				});
		pickDialog.show();
		// Filling the picker's list is posted to the main loop with zero delay, so it runs after
		// this method and the current event handling return, not inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pickDialog.initListViewData(list);
			}
		}, 0);
	}
	
	
}
