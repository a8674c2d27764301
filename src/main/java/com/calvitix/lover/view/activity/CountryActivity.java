/*
 * Builds a single-choice list of the SMS SDK's countries, filtered by the dial codes in the passed
 * "countryRules" map, and returns the tapped country's id to the caller. The ids list is filled in
 * the same order as the shown names, so one list position indexes both, and the click handler
 * relies on that to map a position back to an id. The rules map is sent back with the result.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvitix.lover.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.smssdk.SMSSDK;

/**
 * <p>title:选择短信验证码的国家和地区</p>
 * 列出支持的国家（区号在 countryRules 中），选中后连同 countryRules 返回其 currentId。
 */
public class CountryActivity extends MyActivity {

	private HashMap<String, String> countryRules;
	private final List<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		findViewById(R.id.tvRegister).setVisibility(View.GONE);
		String currentId = getIntent().getStringExtra("currentId");
		// May be null, and null means no filtering, so every country is listed.
		countryRules = (HashMap<String, String>) getIntent().getSerializableExtra("countryRules");
		List<String> names = new ArrayList<String>();
		for (String id : SMSSDK.getCountryIds()) {
			// Index 0 is shown as the name and index 1 is the dial code matched against the rules'
			// keys, so a country with code 86 appears as its name followed by "  +86".
			String[] country = SMSSDK.getCountry(id);
			if (countryRules == null || countryRules.containsKey(country[1])) {
				ids.add(id);
				names.add(country[0] + "  +" + country[1]);
			}
		}
		ListView listView = (ListView) findViewById(R.id.countryList);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// Checks the caller's current country only if it passed the filter; otherwise no row is
		// checked.
		if (ids.contains(currentId)) {
			listView.setItemChecked(ids.indexOf(currentId), true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("currentId", ids.get(position));
				data.putExtra("countryRules", countryRules);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	public void click(View view) {
		if (view != null && view.getId() == R.id.login_back) {
			finish();
		}
	}
}
