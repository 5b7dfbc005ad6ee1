/*
 * Callback without arguments, so the new selection has to be read back from the label.
 */
package com.gardatec.android.view;

/**
 * 选择框（TenpayInputLable）的选择变化监听：选项重设或在对话框中选中一项后通知
 */
public interface ChoiceListener {

	void onSelectionChanged();

}
