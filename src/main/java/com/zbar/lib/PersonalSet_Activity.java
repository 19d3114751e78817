/*
 * User settings screen: it shows the login name from AppContext and makes each row a link to the
 * change password, forgot password, payment items and Exit screens. The header back text closes
 * it. initView wires every row and reads ac, so onCreate assigns ac before calling it.
 * getSharedPreference reads a #-joined list from the same "data" preferences file that
 * PayItems_Activity writes.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.tools.GlobalUtil;

import java.util.List;

public class PersonalSet_Activity extends Activity{
	private TextView head_black, head_title,zhanghao;
	private RelativeLayout xgmm,wjmm,zfx,exit;
	EditText et;
	String[] string;
	List<String> data;
	
	 /** 当前activity的屏幕对象  */
	public static PersonalSet_Activity instance = null;

	AppContext ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A window feature has to be requested before setContentView, so this call comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            ac = (AppContext)getApplication();

            setContentView(R.layout.activity_personalset);
            instance = this;
            initView();
    }

    private void initView() {
            head_black = (TextView) findViewById(R.id.head_black);
            head_black.setVisibility(View.VISIBLE);
            head_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            finish();
                    }
            });

            head_title = (TextView) findViewById(R.id.head_title);
            head_title.setText("用户设置");
            
            et = (EditText) findViewById(R.id.et);
            
            xgmm=(RelativeLayout) findViewById(R.id.xgmm);
            xgmm.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		GlobalUtil.startActivity(PersonalSet_Activity.this,Change_Password_Activity.class);
            	}
            });
            
            wjmm=(RelativeLayout) findViewById(R.id.wjmm);
            wjmm.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		GlobalUtil.startActivity(PersonalSet_Activity.this,Forget_Password_Activity.class);
            	}
            });
            
            zhanghao=(TextView) findViewById(R.id.zhanghao);
            // Concatenating with an empty string turns a null login name into the text "null"
            // instead of throwing.
            zhanghao.setText(""+ac.getLoginName());
            
            zfx=(RelativeLayout) findViewById(R.id.zfx);
            zfx.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// Opens the screen that edits the payment item list stored under "key".
            		GlobalUtil.startActivity(PersonalSet_Activity.this,PayItems_Activity.class);
            	}
            });
            exit=(RelativeLayout) findViewById(R.id.exit);
            exit.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		GlobalUtil.startActivity(PersonalSet_Activity.this,Exit.class);
            	}
            });
    }
    // 取出Preferences数据
    public String[] getSharedPreference(String key) 
    {
        String regularEx = "#";
        String str = "";
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
        
        if (null != settings) 
        {
           str = settings.getString(key, "");
        }
        
        // With nothing stored, the empty default splits to one empty string. A stored "a#b#" gives
        // {a, b}, because split drops trailing empty parts.
        return str.split(regularEx);
    }
}
