/*
 * Lets the user build a list of payment item names and store it in the "data" preferences under
 * "key" as one #-joined string. onCreate shows the stored items. The add button appends the typed
 * text to both the in-memory list and the text view. The save button writes the in-memory list and
 * closes the screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PayItems_Activity extends Activity {

	private Button but,but_1;
	private EditText et;
	private TextView tv;
	String[] string;
	List<String> data;
	
	// 判断该TextView是否是第一次编辑
	private boolean isText = false;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payitems);
		but = (Button)findViewById(R.id.but);
		but_1 = (Button)findViewById(R.id.but_1);
		et = (EditText)findViewById(R.id.et);
		tv = (TextView)findViewById(R.id.tv);
		// When nothing is stored, splitting the empty default yields one empty string, so a single
		// blank line is shown.
		for(int i = 0 ; i < getSharedPreference("key").length;i++)
		tv.setText(tv.getText()+""+getSharedPreference("key")[i]+"\n");
		
		data =new ArrayList<String>();
		
		
		but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((et.getText().toString().trim()!=null)& !et.getText().toString().trim().equals("") ){
					data.add(et.getText().toString());
					
					if(!isText){
						tv.setText("");
						isText=true;
					}
					tv.setText(tv.getText()+et.getText().toString()+"\n");
					et.setText("");
				}else{
					Toast.makeText(PayItems_Activity.this, "项目名称不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		but_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving writes only items added in this session and replaces what was stored. If
				// none were added, setSharedPreference writes nothing and the old list stays.
				string = new String[data.size()];
				
				data.toArray(string);
				
				setSharedPreference("key", string);
				
				finish();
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
		    
		    // split drops trailing empty parts, so a stored "a#b#" returns {a, b}; a name that
		    // contains # comes back as two items.
		    return str.split(regularEx);
		}
			 
		// 保存Preferences数据，数组为空时不保存
		public void setSharedPreference(String key, String[] strArr) 
		{
		    String regularEx = "#";
		    String str = "";
		    
		    SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
		    
		    if (null != strArr && strArr.length > 0) 
		    {
		       for (String tmpStr : strArr) 
		       {
		           str += tmpStr;
		           str += regularEx;
		       }
		       
		       SharedPreferences.Editor localEditor = settings.edit();
		       localEditor.putString(key, str);
		       localEditor.commit();
		    }
		}

}
