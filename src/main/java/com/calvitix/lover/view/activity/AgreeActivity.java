/*
 * Approval hub with four entries: cash-out, agreement, comment report and break-up approvals. Each
 * entry has a badge showing its unread count from MessageUtil and opens its matching list screen
 * when clicked.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.MessageUtil;

/**
 * 审批界面
 */
public class AgreeActivity extends MyActivity {
	private TextView break_unread; // 分手审批 红点

	private TextView get_unread; // 提现审批 红点
	private TextView treaty_unread; // 协定审批 红点
	private TextView comment_unread; // 评论举报 红点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		((TextView) findViewById(R.id.tvTitle)).setText("批准");
		((TextView) findViewById(R.id.tvRegister)).setVisibility(View.GONE);

		get_unread = (TextView) findViewById(R.id.get_tvBadgeView);
		treaty_unread = (TextView) findViewById(R.id.treaty_tvBadgeView);
		comment_unread = (TextView) findViewById(R.id.comment_tvBadgeView);
		break_unread = (TextView) findViewById(R.id.break_tvBadgeView);
	}

	@Override
	public void onResume() {

		// Counts are read again on every resume, so the badges update after returning from a list
		// screen.
		MessageUtil messageUtil = new MessageUtil(this);
		int getMessege = messageUtil.getCashOutMessageCount(); // 获取提现数量
		int treatyMessege = messageUtil.getTreatyUnreadMessageCount(); // 获取协定数量
		int commentMessege = messageUtil.getCommentMessageCount(); // 获取评论举报数量
		int breakMessege = messageUtil.getBreakMessageCount(); // 获取分手数量

		// A zero count hides the badge with INVISIBLE, which keeps its space in the layout; any
		// other count is shown as text, so 3 becomes "3".
		if (getMessege == 0) {
			get_unread.setVisibility(View.INVISIBLE);
		} else {
			get_unread.setVisibility(View.VISIBLE);
			get_unread.setText(getMessege + "");
		}
		if(commentMessege == 0){
			comment_unread.setVisibility(View.INVISIBLE);
		}else{
			comment_unread.setVisibility(View.VISIBLE);
			comment_unread.setText(commentMessege+ "");
		}
		if (treatyMessege == 0) {
			treaty_unread.setVisibility(View.INVISIBLE);
		} else {
			treaty_unread.setVisibility(View.VISIBLE);
			treaty_unread.setText(treatyMessege + "");
		}
		if (breakMessege == 0) {
			break_unread.setVisibility(View.INVISIBLE);
		} else {
			break_unread.setVisibility(View.VISIBLE);
			break_unread.setText(breakMessege + "");
		}
		// Every badge is set before the parent's onResume runs.
		super.onResume();
	}
	/**
	 * Each approval entry opens its list on top of this screen without finishing it, so back
	 * returns here and onResume refreshes the counts.
	 */
	public void click(View view) {
		if (null != view) {
			int cid = view.getId();
			switch (cid) {
			case R.id.login_back:
				finish();
				break;
			case R.id.get_agree:	//提现审批
				Intent get = new Intent(AgreeActivity.this,GetAgreeActivity.class);
				startActivity(get);
				break;
			case R.id.treaty_agree:	//协定审批
				Intent treaty = new Intent(AgreeActivity.this,TreatyListActivity.class);
				startActivity(treaty);
				break;
			case R.id.comment_agree:	//评论举报
				Intent comment = new Intent(AgreeActivity.this,CommentListActivity.class);
				startActivity(comment);
				break;
			case R.id.breakout_agree:	//分手审批
				Intent breakout = new Intent(AgreeActivity.this,BreakListActivity.class);
				startActivity(breakout);
				break;

			default:
				break;
			}

		}
	}



}
