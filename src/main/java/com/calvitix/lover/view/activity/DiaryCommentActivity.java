/*
 * Shows the comments of one diary and posts new ones as the logged-in user. refresh reloads the
 * full comment list from the service and replaces the adapter's data. It runs on create and after
 * each successful post. setToUser stores a comment as the reply target. send takes that target's
 * sender id, or null for a plain comment, and clears the target only after the post succeeds.
 */
package com.calvitix.lover.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.DiaryCommentAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>title:日记的评论</p>
 * 列出日记（extra "diaryId"）的评论，写评论；点一条评论即回复它的作者。
 */
public class DiaryCommentActivity extends MyActivity {

	private String diaryId;
	private String userId;
	private EditText commentEdit;
	private DiaryCommentAdapter adapter;
	/** 回复的对象，null 时是直接评论日记 */
	private JSONObject toUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_comment);
		findViewById(R.id.tvRegister).setVisibility(View.GONE);
		diaryId = getIntent().getStringExtra("diaryId");
		// Concatenating with "" turns a missing id into the string "null" instead of failing.
		userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		adapter = new DiaryCommentAdapter(new ArrayList<JSONObject>(), this);
		// The adapter gets this activity through a public field, set before the list is attached.
		adapter.activity = this;
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		refresh();
	}

	private void refresh() {
		LoveModel.getInstance().getDiaryService().getCommentListByDiary(diaryId, new CallbackListener() {
			@Override
			public void onError(String error) {
				Toast.makeText(DiaryCommentActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				try {
					// Each reply replaces the whole list. A reply without a "result" array throws,
					// and the old list stays on screen.
					JSONArray array = ((JSONObject) result).getJSONArray("result");
					List<JSONObject> comments = new ArrayList<JSONObject>();
					for (int i = 0; i < array.length(); i++) {
						comments.add(array.getJSONObject(i));
					}
					adapter.setData(comments);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 选中要回复的评论（DiaryCommentAdapter 的行点击） */
	public void setToUser(JSONObject comment) {
		toUser = comment;
		// The hint names the comment's sender, so the user sees whom the next post will answer.
		commentEdit.setHint("回复 " + comment.optString("sendusername"));
		commentEdit.requestFocus();
	}

	public void click(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.sendComment:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String content = commentEdit.getText().toString().trim();
		// Whitespace-only input trims to empty and is rejected before any call.
		if (content.equals("")) {
			CustomToast.makeText(this, getString(R.string.words_not_empty), 3000).show();
			return;
		}
		// optString gives "" rather than null when the comment lacks senduserid, so a set reply
		// target never sends a null id.
		String toUserId = toUser == null ? null : toUser.optString("senduserid");
		LoveModel.getInstance().getDiaryService().createComment(userId, diaryId, toUserId, content, new CallbackListener() {
			@Override
			public void onError(String error) {
				CustomToast.makeText(DiaryCommentActivity.this, error, 3000).show();
			}

			@Override
			public void onCallback(Object result) {
				JSONObject json = (JSONObject) result;
				if (!"200".equals(json.optString("code"))) {
					CustomToast.makeText(DiaryCommentActivity.this, json.optString("errMessage"), 3000).show();
					return;
				}
				// Field, hint and target are reset only here, so a failed post keeps the text and
				// the reply target for another try.
				commentEdit.setText("");
				commentEdit.setHint("写评论…");
				toUser = null;
				refresh();
			}
		});
	}
}
