/*
 * Lists the fields a signup can ask for, showing a check on each type whose isCheck is true.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.model.SignupType;

import java.util.ArrayList;

/**
 * 报名需填项的列表，打勾表示选中
 */
public class SignupTypeAdapter extends SimpleTextAdapter<SignupType> {

	public SignupTypeAdapter(Context mContext, ArrayList<SignupType> sts) {
		super(mContext, sts);
	}

	@Override
	protected void bind(int position, View row, TextView text, TextView sub, View check) {
		SignupType st = items.get(position);
		text.setText(st.getName());
		check.setVisibility(st.isCheck() ? View.VISIBLE : View.GONE);
	}
}
