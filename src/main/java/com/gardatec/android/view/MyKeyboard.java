/*
 * On-screen keyboard view that inflates a layout of 31 buttons, labels them from one of four key
 * sets and edits an attached EditText on touch. keyButtons holds the buttons in the same order as
 * the entries of each key array, so slot i of the current set labels button i. A touch down shows
 * a floating preview of the key above the keyboard. A touch up hides the preview and then types
 * the label, deletes a character, switches sets or hides the keyboard. setInputField must be
 * called before keys are released, and setPreviewView turns the preview on.
 */
package com.gardatec.android.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.ScreenSize;

import java.util.ArrayList;
import java.util.List;

public class MyKeyboard extends LinearLayout implements View.OnTouchListener {

	/**
	 * Each of the four sets has 31 entries that line up with the button list. Named entries such
	 * as shift, more, del, mode, keyboard and done are drawn specially rather than typed as text.
	 */
	private String[] lowerKeys = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d",
			"f", "g", "h", "j", "k", "l", "shift", "z", "x", "c", "v", "b", "n", "m", "del", "mode", "keyboard", "done" };
	
	private String[] upperKeys = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D",
			"F", "G", "H", "J", "K", "L", "shift", "Z", "X", "C", "V", "B", "N", "M", "del", "mode", "keyboard", "done" };
	
	private String[] symbolKeys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "@", "#", "%",
			"&", "*", "-", "+", "(", ")", "more", ".", ",", "?", "!", "\"", "'", ":", "del", "mode", "keyboard", "done" };
	
	private String[] extraSymbolKeys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "~", "`", "|",
			"{", "}", "^", "_", "[", "]", "more", "=", ";", "/", "\\", "<", ">", "$", "del", "mode", "keyboard", "done" };
	
	/**
	 * Index into keySets: 0 lower case, 1 upper case, 2 symbols, 3 extra symbols.
	 */
	private int keyboardMode = 0;

	/**
	 * Buttons in slot order; index i pairs with entry i of every key array.
	 */
	private List keyButtons = new ArrayList();

	private List keySets = new ArrayList();

	private Button pressedButton;
	
	private EditText inputField;
	
	private TextView previewView;
	
	private Context context;
	
	public MyKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.keyboard, this);
		Button letter1 = (Button) findViewById(R.id.img_total_icon);
		Button letter2 = (Button) findViewById(R.id.txt_total);
		Button letter3 = (Button) findViewById(R.id.drag_select);
		Button letter4 = (Button) findViewById(R.id.btn_time);
		Button letter5 = (Button) findViewById(R.id.btn_price);
		Button letter6 = (Button) findViewById(R.id.btn_seller);
		Button letter7 = (Button) findViewById(R.id.bg);
		Button letter8 = (Button) findViewById(R.id.wall_list);
		// The remaining buttons are found by raw id numbers. The same numbers choose each button's
		// behaviour in onTouch, so both places must change together.
		Button letter9 = (Button) findViewById(2131230775);
		Button letter10 = (Button) findViewById(2131230776);
		Button letter11 = (Button) findViewById(2131230777);
		Button letter12 = (Button) findViewById(2131230778);
		Button letter13 = (Button) findViewById(2131230779);
		Button letter14 = (Button) findViewById(2131230780);
		Button letter15 = (Button) findViewById(2131230781);
		Button letter16 = (Button) findViewById(2131230782);
		Button letter17 = (Button) findViewById(2131230783);
		Button letter18 = (Button) findViewById(2131230784);
		Button letter19 = (Button) findViewById(2131230785);
		Button letter20 = (Button) findViewById(2131230786);
		Button letter21 = (Button) findViewById(2131230787);
		Button letter22 = (Button) findViewById(2131230788);
		Button letter23 = (Button) findViewById(2131230789);
		Button letter24 = (Button) findViewById(2131230790);
		Button letter25 = (Button) findViewById(2131230791);
		Button letter26 = (Button) findViewById(2131230792);
		Button letter27 = (Button) findViewById(2131230793);
		Button letter28 = (Button) findViewById(2131230794);
		Button letter29 = (Button) findViewById(2131230795);
		Button letter30 = (Button) findViewById(2131230796);
		Button letter31 = (Button) findViewById(2131230797);

		letter1.setOnTouchListener(this);
		letter2.setOnTouchListener(this);
		letter3.setOnTouchListener(this);
		letter4.setOnTouchListener(this);
		letter5.setOnTouchListener(this);
		letter6.setOnTouchListener(this);
		letter7.setOnTouchListener(this);
		letter8.setOnTouchListener(this);
		letter9.setOnTouchListener(this);
		letter10.setOnTouchListener(this);
		letter11.setOnTouchListener(this);
		letter12.setOnTouchListener(this);
		letter13.setOnTouchListener(this);
		letter14.setOnTouchListener(this);
		letter15.setOnTouchListener(this);
		letter16.setOnTouchListener(this);
		letter17.setOnTouchListener(this);
		letter18.setOnTouchListener(this);
		letter19.setOnTouchListener(this);
		letter20.setOnTouchListener(this);
		letter21.setOnTouchListener(this);
		letter22.setOnTouchListener(this);
		letter23.setOnTouchListener(this);
		letter24.setOnTouchListener(this);
		letter25.setOnTouchListener(this);
		letter26.setOnTouchListener(this);
		letter27.setOnTouchListener(this);
		letter28.setOnTouchListener(this);
		letter29.setOnTouchListener(this);
		letter30.setOnTouchListener(this);
		letter31.setOnTouchListener(this);
		// Insertion order defines the index that updateKeyLabels uses, so it must stay aligned
		// with the key arrays.
		keyButtons.add(letter1);
		keyButtons.add(letter2);
		keyButtons.add(letter3);
		keyButtons.add(letter4);
		keyButtons.add(letter5);
		keyButtons.add(letter6);
		keyButtons.add(letter7);
		keyButtons.add(letter8);
		keyButtons.add(letter9);
		keyButtons.add(letter10);
		keyButtons.add(letter11);
		keyButtons.add(letter12);
		keyButtons.add(letter13);
		keyButtons.add(letter14);
		keyButtons.add(letter15);
		keyButtons.add(letter16);
		keyButtons.add(letter17);
		keyButtons.add(letter18);
		keyButtons.add(letter19);
		keyButtons.add(letter20);
		keyButtons.add(letter21);
		keyButtons.add(letter22);
		keyButtons.add(letter23);
		keyButtons.add(letter24);
		keyButtons.add(letter25);
		keyButtons.add(letter26);
		keyButtons.add(letter27);
		keyButtons.add(letter28);
		keyButtons.add(letter29);
		keyButtons.add(letter30);
		keyButtons.add(letter31);

		// Order matters here, because keyboardMode indexes this list.
		keySets.add(lowerKeys);
		keySets.add(upperKeys);
		keySets.add(symbolKeys);
		keySets.add(extraSymbolKeys);
		// Labels start from the lower-case set, since keyboardMode begins at 0.
		this.updateKeyLabels();
		
	}

	/**
	 * Walks the current set and sets each button's text or background. The del, done and keyboard
	 * buttons keep whatever the inflated layout gave them.
	 */
	private void updateKeyLabels() {
		String[] keys = (String[]) this.keySets.get(keyboardMode);

		for (int i = 0; i < keys.length; i++) {
			if ("del".equals(keys[i])) {
				// label unchanged
			} else if ("mode".equals(keys[i])) {
				// Modes 2 and 3 label this key to lead back to letters, and modes 0 and 1 label it
				// to lead to symbols.
				if (keyboardMode > 1) {
					((Button) this.keyButtons.get(i)).setText("abc");
				} else {
					((Button) this.keyButtons.get(i)).setText(".?123");
				}
			} else if ("done".equals(keys[i])) {
				// label unchanged
			} else if ("keyboard".equals(keys[i])) {
				// label unchanged
			} else if ("shift".equals(keys[i])) {
				((Button) this.keyButtons.get(i)).setText("");
				// Shift shows no text; its background marks upper case (mode 1) versus lower case.
				if(keyboardMode == 1){
					((Button) this.keyButtons.get(i)).setBackgroundResource(R.drawable.info_small);
				}else{
					((Button) this.keyButtons.get(i)).setBackgroundResource(R.drawable.key_shift_lower);
				}
			} else if ("more".equals(keys[i])) {
				((Button) this.keyButtons.get(i)).setText("更多");
				// The background of the more key marks which symbol page is current.
				if(keyboardMode == 2){
					((Button) this.keyButtons.get(i)).setBackgroundResource(R.drawable.key_more_symbols);
				}else{
					((Button) this.keyButtons.get(i)).setBackgroundResource(R.drawable.key_more_extra);
				}
			}else {
				((Button) this.keyButtons.get(i)).setText(keys[i]);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
				
		// Returns false so that the button's own touch handling, such as its pressed state, still
		// runs.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Saved on down so that the up branch and positionPreview use the pressed key's text
			// and width.
			this.pressedButton = (Button) v;
			
			switch (v.getId()) {
			// Keys in this group place the preview at a fixed y of 3, while the later groups add
			// one or two key heights plus a gap.
			case R.id.img_total_icon:
			case R.id.txt_total:
			case R.id.drag_select:
			case R.id.btn_time:
			case R.id.btn_price:
			case R.id.btn_seller:
			case R.id.bg:
			case R.id.wall_list:
			case 2131230775:
			case 2131230776:
				//单个漂浮框
				if (previewView != null){
					previewView.setVisibility(View.VISIBLE);
					//设置漂浮框文字
					previewView.setText(pressedButton.getText());
					//设置漂浮框背景图片
					previewView.setBackgroundResource(R.drawable.keyboard_preview);
				}
				//设置漂浮框位置
				positionPreview(v.getLeft() + 1, (float) 3.0);
				break;
			case 2131230777:
			case 2131230778:
			case 2131230779:
			case 2131230780:
			case 2131230781:
			case 2131230782:
			case 2131230783:
			case 2131230784:
			case 2131230785:
				if (previewView != null){
					previewView.setVisibility(View.VISIBLE);
					previewView.setText(pressedButton.getText());
					previewView.setBackgroundResource(R.drawable.keyboard_preview);
				}
				// This group sits one key height plus 8 pixels below the first.
				positionPreview(v.getLeft() + 1, v.getHeight() + 8);
				break;
			// For this key, the preview background depends on the mode: keyboard_preview on the
			// symbol pages and gray_panel_bg on the letter pages.
			case 2131230786:
				if (previewView != null){
					previewView.setVisibility(View.VISIBLE);
					previewView.setText(pressedButton.getText());
					if(keyboardMode>1){
						previewView.setBackgroundResource(R.drawable.keyboard_preview);
					}else{
						previewView.setBackgroundResource(R.drawable.gray_panel_bg);
					}
				}
				positionPreview(v.getLeft() + 1, v.getHeight() * 2+6+7);	
				break;
			case 2131230787:
			case 2131230788:
			case 2131230789:
			case 2131230790:
			case 2131230791:
			case 2131230792:
			case 2131230793:
				if (previewView != null){
					previewView.setVisibility(View.VISIBLE);
					previewView.setText(pressedButton.getText());
					previewView.setBackgroundResource(R.drawable.keyboard_preview);
				}
				positionPreview(v.getLeft() + 1, v.getHeight() * 2+6+7);	
				break;
			// This key's preview uses its own background, keyboard_preview_del.
			case 2131230794:
				if (previewView != null){
					previewView.setVisibility(View.VISIBLE);
					previewView.setText(pressedButton.getText());
					previewView.setBackgroundResource(R.drawable.keyboard_preview_del);
				}
				positionPreview(v.getLeft() + 1, v.getHeight() * 2+6+7);
				break;
			}
			break;

		// The preview is hidden on every release, whether or not the key types anything.
		case MotionEvent.ACTION_UP:
			if (previewView != null) {
				previewView.setVisibility(View.GONE);
			}
			switch (v.getId()) {
			// Toggles within a pair of sets: 1 - mode swaps 0 and 1, and 5 - mode turns 2 into 3
			// and 3 into 2. This key never crosses between letters and symbols.
			case 2131230786:
				if (keyboardMode > 1) {
					keyboardMode = 5 - keyboardMode;
				} else {
					keyboardMode = 1 - keyboardMode;
				}
				this.updateKeyLabels();
				break;
			// Removes the last character and keeps the cursor at the end. An empty field is left
			// unchanged.
			case 2131230794:{
				Editable cont = inputField.getText();
				if(cont.length()>0){
					inputField.setText(cont.subSequence(0, cont.length() - 1));
					inputField.setSelection(cont.length() - 1);//保持光标在最尾
				}
				break;
			   }
			// Switches between the letter and symbol groups. It always lands on the first page of
			// the other group (0 or 2), so upper case is dropped.
			case 2131230795:
				if(keyboardMode>1){
					keyboardMode = 0;
				}else{
					keyboardMode = 2;
				}
				this.updateKeyLabels();
				break;
			// Releasing this key has no effect.
			case 2131230796:
				break;
			// Hides the whole keyboard view.
			case 2131230797:
				setVisibility(View.GONE);
				break;
			// Any other key appends its current label, which updateKeyLabels set from the active
			// set.
			default:
				inputField.append(pressedButton.getText());
				
			}
			break;
			
		default:
		}
		return false;
	}

	/**
	 * Centres the preview over the pressed key, keeps it within the screen width, and sets its
	 * height from y measured against the keyboard's top.
	 */
	private void positionPreview(float x, float y) {
		if (previewView != null) {
			
			// When ScreenSize holds no size, falls back to 320x480 and stores those values back
			// into it.
			int screenwidth=ScreenSize.width;
			if(screenwidth==0){
				screenwidth=320;
				ScreenSize.width=screenwidth;
			}
			
			int screenheight=ScreenSize.height;
			if(screenheight==0){
				screenheight=480;
				ScreenSize.height=screenheight;
			}
			// The width difference uses integer division. For example, x=33 with a preview 60 wide
			// and a key 30 wide gives left = 33 - 15 = 18.
			float left = x - (previewView.getWidth() - pressedButton.getWidth()) / 2;
			
			if (left < 0){
				left = 0;
			}
				
			// Keeps the preview's right edge on the screen.
			if (left > screenwidth - previewView.getWidth()){
				left = screenwidth - previewView.getWidth();
			}
			
			// Adding screenheight - getHeight() offsets y by the space above a keyboard at the
			// bottom of the screen. For example, y=3 with a preview 50 high, a 480 screen and a
			// 200 keyboard gives 3 - 50 - 11 + 280 = 222.
			int top = (int) (y - previewView.getHeight() - 11.0f+(screenheight-this.getHeight()));
			//新建布局属性
			AbsoluteLayout.LayoutParams para = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					(int) left, top);
 
			previewView.setLayoutParams(para);
		}
	}
	/**
	 * 设置输入框
	 * @param inputField
	 */
	public final void setInputField(EditText inputField) {
		// Must be set before any key is released, since the up branch uses it for both deleting
		// and typing.
		this.inputField = inputField;
	}
	
	/**
	 * 设置漂浮框
	 * @param previewView
	 */
	public final void setPreviewView(TextView previewView) {
		// Parks the preview at -300,-300, away from the visible area but still VISIBLE, until a
		// key press moves it.
		this.previewView = previewView;
		this.previewView.setBackgroundResource(R.drawable.keyboard_preview);
		this.previewView.setVisibility(View.VISIBLE);
		AbsoluteLayout.LayoutParams para = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, -300, -300);
		this.previewView.setLayoutParams(para);
	}
}
