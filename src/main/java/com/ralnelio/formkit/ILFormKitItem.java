/*
 * Holds the settings and views for one form row, filled in by chained setters that each return the
 * item. The type string decides which dialog showDialog asks the owning form to open and which one
 * dismissDialog closes. The values handled are "item_option", "item_date" and "item_customDialog";
 * any other does nothing. The dialogs read the item's name, button labels, callbacks, hint and
 * options, and write results back into selected, selectedView and contentView.
 */
package com.ralnelio.formkit;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ILFormKitItem {
	/**
	 * Receives the showMenuDialog, showDateDialog and showCustomDialog calls made by showDialog.
	 */
	ILFormKit form;
	
	/**
	 * Every dialog button in ILFormKitDialog sets this view clickable when pressed.
	 */
	LinearLayout base;
	TextView titleView;
	TextView selectedView;
	EditText contentView;
	TextView displayView;
	/**
	 * Used only as the enclosing instance needed to construct the inner dialog classes.
	 */
	ILFormKitDialog dialog;
	ILFormKitDialog.TextDialog textDialog;
	ILFormKitDialog.MenuDialog menuDialog;
	ILFormKitDialog.CustomDialog customDialog;
	
	DatePickerDialog dateDialog;
	
	String displayText;
	String type;
	
	String prefix;
	String suffix;
	String hint;
	String name;
	
	String orientation;
	String negativeButton;
	String positiveButton;
	
	View.OnClickListener onclickListener;
	ILFormKit.Callback positiveButtonDidPress;
	ILFormKit.Callback negativeButtonDidPress;
	ILFormKit.Callback dialogWillAppear;
	View.OnClickListener buttonDidPress;
	
	// item_option
	ArrayList<String> options;
	
	View customDialogView;
	View customView;
	LinearLayout contentBaseView;
	LinearLayout.LayoutParams customDialogViewParams;
	Integer inputType;
	Integer textSize;
	/**
	 * Index into options, or -1 for no choice, which is its value after construction.
	 */
	Integer selected;
	
	/**
	 * Set to 0 by the one-argument setTextFieldFillWidth and to the given value by the
	 * two-argument form.
	 */
	int TextFieldLeftMargin;
	boolean bTextFieldFillWidth;
	
	// item_date
	SimpleDateFormat dateFormat;
	Date selectedDate;
	
	boolean bDialogMode;
	
	public ILFormKitItem(ILFormKit form, String name, String type) {
		this.form = form;
		
		// options is not created here, so addOption needs setOptions to have supplied a list
		// first.
		selected = -1;
		hint = "";
		this.name = name;
		this.type = type;
		
		dialog = new ILFormKitDialog();
	}

	/**
	 * Appends to the very list given to setOptions, since that setter stores the reference without
	 * copying it.
	 */
	public ILFormKitItem addOption(String _option){
		this.options.add(_option);
		return this;
	}
	
	/**
	 * Both views get the raw displayText; getFinalText is not applied here.
	 */
	public ILFormKitItem commit(){
		if(displayView!=null)
			displayView.setText(displayText);
		if(selectedView!=null)
			selectedView.setText(displayText);
		return this;
	}
	
	/**
	 * The dialog field for the item's type must already be set by the form; a text dialog has no
	 * case here.
	 */
	public void dismissDialog(){

		if(type=="item_option"){
			menuDialog.dismiss();
		}else if(type=="item_date"){
			dateDialog.dismiss();
		}else if(type=="item_customDialog"){
			customDialog.dismiss();
		}
	}
	
	public LinearLayout getBase() {
		return base;
	}

	/**
	 * With prefix "$" and suffix " USD", "5" becomes "$5 USD"; a null prefix or suffix is skipped.
	 */
	public String getFinalText(String str){
		if(prefix!=null)
			str = prefix + str;
		if(suffix!=null)
			str = str + suffix;
		return str;
	}
	
	public Integer getSelected() {
		return selected;
	}
	
	public Date getSelectedDate() {
		return this.selectedDate;
	}
	
	public ILFormKitItem setButtonDidPress(View.OnClickListener cb) {
		this.buttonDidPress = cb;
		return this;
	}
	
	public ILFormKitItem setCustomDialogView(View view) {
		this.customDialogView = view;
		return this;
	}
	
	public ILFormKitItem setCustomView(View view) {
		this.customView = view;
		return this;
	}
	
	public ILFormKitItem setDateFormat(SimpleDateFormat format) {
		this.dateFormat = format;
		return this;
	}
	
	public ILFormKitItem setDialogModeEnabled(boolean bEnable) {
		this.bDialogMode = bEnable;
		return this;
	}
	
	public ILFormKitItem setDialogWillAppearCallback(ILFormKit.Callback cb) {
		this.dialogWillAppear = cb;
		return this;
	}
	
	public ILFormKitItem setDisplayText(String str) {
		this.displayText = str;
		return this;
	}
	
	public ILFormKitItem setHint(String hint) {
		this.hint = hint;
		return this;
	}

	public ILFormKitItem setInputType(Integer inputType) {
		// The argument is unboxed, so passing null throws; setSelected and setTextSize behave the
		// same way.
		this.inputType = new Integer(inputType);
		return this;
	}

	public ILFormKitItem setNegativeButton(String text, ILFormKit.Callback cb){
		this.negativeButton = text;
		this.negativeButtonDidPress = cb;
		return this;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		this.onclickListener = listener;
	}
	
	public ILFormKitItem setOptions(ArrayList<String> _options){
		this.options = _options;
		return this;
	}

	public ILFormKitItem setOrientation(String orientation) {
		this.orientation = orientation;
		return this;
	}
	
	public ILFormKitItem setPositiveButton(String text, ILFormKit.Callback cb){
		this.positiveButton = text;
		this.positiveButtonDidPress = cb;
		return this;
	}
	
	public ILFormKitItem setPrefix(String str) {
		this.prefix = str;
		return this;
	}
	
	public ILFormKitItem setSelected(Integer selected) {
		this.selected = new Integer(selected);
		return this;
	}
	
	public ILFormKitItem setSelectedDate(Date date) {
		this.selectedDate = date;
		return this;
	}
	
	public ILFormKitItem setSuffix(String str) {
		this.suffix = str;
		return this;
	}
	
	public ILFormKitItem setTextFieldFillWidth(boolean bEnable) {
		this.bTextFieldFillWidth = bEnable;
		this.TextFieldLeftMargin = 0;
		return this;
	}
	
	public ILFormKitItem setTextSize(Integer textSize) {
		this.textSize = new Integer(textSize);
		return this;
	}

	/**
	 * type is compared with ==, so it matches only when it is the same String instance as the
	 * literal, as a literal passed to the constructor is.
	 */
	public void showDialog(){

		if(type=="item_option"){
			form.showMenuDialog(this);
		}else if(type=="item_date"){
			form.showDateDialog(this);
		}else if(type=="item_customDialog"){
			form.showCustomDialog(this);
		}
	}

	// customDialogViewParams
	public ILFormKitItem setCustomDialogView(View view, LinearLayout.LayoutParams params) {
		this.customDialogView = view;
		this.customDialogViewParams = params;
		return this;
	}
	
	/**
	 * The pattern is parsed with the default locale.
	 */
	public ILFormKitItem setDateFormat(String format) {
		this.dateFormat = new SimpleDateFormat(format);
		return this;
	}
	
	/**
	 * Stored as text, e.g. 42 becomes "42".
	 */
	public ILFormKitItem setDisplayText(Integer displayText) {
		this.displayText = displayText.toString();
		return this;
	}

	public ILFormKitItem setTextFieldFillWidth(boolean bEnable, int tlm) {
		this.bTextFieldFillWidth = bEnable;
		this.TextFieldLeftMargin = tlm;
		return this;
	}
}
