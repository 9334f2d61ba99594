/*
 * Builds the three kinds of modal dialog a form item can open: one wrapping a caller-supplied
 * view, one listing options as radio buttons, and one editing a single text field. Each dialog
 * takes its title and button labels from the ILFormKitItem it serves and cannot be cancelled.
 * Either button sets the item's base view clickable, runs the item's matching callback if one is
 * set, then dismisses. The menu and text dialogs also write the chosen value back into the item's
 * views on the positive button.
 */
package com.ralnelio.formkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.ralnelio.R;

import java.util.ArrayList;

/**
 * The dialogs are non-static inner classes, so each needs an enclosing instance; ILFormKitItem
 * creates one in its constructor.
 */
public class ILFormKitDialog{
	private static final String LOGTAG = "ILFormKitDialog";
	
	public class CustomDialog extends AlertDialog
	{
		/**
		 * Kept so the anonymous listeners can reach customView, since inside them this refers to
		 * the listener.
		 */
		CustomDialog self;

		Context context;
		ILFormKitItem thisItem;
		
		LinearLayout base;
		LinearLayout.LayoutParams params;
		
		View customView;

		public CustomDialog(
				Context context, 
				View customView, 
				ILFormKitItem thisItem) {
			super(context);
			self = this;
			this.context = context;
			this.customView = customView;
			this.thisItem = thisItem;
		}
		
		/**
		 * Returns this so it can be chained before show(); while params stay null the view is
		 * added with the layout's default params.
		 */
		public CustomDialog setLayoutParams(LinearLayout.LayoutParams params)
		{
			this.params = params;
			return this;
		}
		
		@Override
		public void show() {
			
			// A new wrapper is built on every show, and customView must have no parent at this
			// point or addView throws; the dismiss listener below detaches it for that reason.
			base = new LinearLayout(context);

			
			if(params==null)
				base.addView(customView);
			else
				base.addView(customView, params);
			
			setTitle(thisItem.name);
			setView(base);
			setCancelable(false);
			// Button callbacks here use customViewMethod, which also receives customView, so the
			// caller can read the inputs it placed there before the dialog closes.
			setButton(
					BUTTON_NEGATIVE, 
					thisItem.negativeButton,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						thisItem.base.setClickable(true);
						if(thisItem.negativeButtonDidPress!=null)
							thisItem.negativeButtonDidPress.customViewMethod(
									self.customView,
									thisItem);
						
						dialog.dismiss();
					}
			});
			
			setButton(
					BUTTON_POSITIVE, 
					thisItem.positiveButton, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					thisItem.base.setClickable(true);
					if(thisItem.positiveButtonDidPress!=null)
						thisItem.positiveButtonDidPress.customViewMethod(
								self.customView,
								thisItem);
					dialog.dismiss();
				}
			});
			
			setOnDismissListener(new DialogInterface.OnDismissListener() {

				// The parent is the base layout created in show(), and this listener runs after
				// either button calls dismiss.
				@Override
				public void onDismiss(DialogInterface dialog) {
					// detach the custom view so it can be shown again
					((ViewGroup)self.customView.getParent()).removeView(self.customView);
				}
				
			});
			
			super.show();
		}
	}
	
	

	// item_option
	public class MenuDialog{

		private ILFormKitItem thisItem;
		private ScrollView dialogView;
		/**
		 * Holds the buttons added by setOption; a button's child index is what thisItem.selected
		 * stores.
		 */
		private RadioGroup radioGroup;
		
		/**
		 * Labels collected by addOption; the positive button instead reads thisItem.options, so
		 * both lists must hold the same labels in the same order.
		 */
		private ArrayList<String> options;
		private Context context;
		private AlertDialog.Builder builder;
		private AlertDialog self;
		
		/**
		 * The layout is inflated once here, so the same ScrollView and radio group are used by
		 * every later show().
		 */
		public MenuDialog(Context context, ILFormKitItem thisItem) {
				this.context = context;
			
				this.options = new ArrayList<String>();
				
				this.thisItem = thisItem;
	
				LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				this.dialogView = (ScrollView)inflater.inflate(R.layout.menu_dialog_view, null);
				
				this.radioGroup = this.dialogView.findViewById(R.id.formkit_dialog_radiogroup);
		}
		
		public void addOption(String _option){
			this.options.add(_option);
		}
		
		public void dismiss(){
			this.self.dismiss();
		}
		
		/**
		 * Appends one RadioButton per collected label in order, so child i matches options.get(i);
		 * calling it twice appends the buttons again.
		 */
		public void setOption(){
			
			for(int i = 0; i < this.options.size(); i++)
			{
				RadioButton button = new RadioButton(this.context);
				button.setText(this.options.get(i));
				this.radioGroup.addView(button);
			}
		}

		/**
		 * A new AlertDialog is created on each call. If selected is 0 or more, setOption must
		 * already have run with enough buttons, e.g. selected 2 needs three, or getChildAt returns
		 * null.
		 */
		public void show() {

			this.builder = new AlertDialog.Builder(this.context);
		    this.builder.setInverseBackgroundForced(true);
		    this.self = this.builder.create();
		    
		    this.self.setView(this.dialogView);
		    
		    
		    if(this.thisItem.selected>=0){
		    	((RadioButton)this.radioGroup.getChildAt(this.thisItem.selected)).setChecked(true);
		    }
		    
			this.self.setTitle(this.thisItem.name);
			this.self.setCancelable(false);
			this.self.setButton(
					AlertDialog.BUTTON_NEGATIVE,
					this.thisItem.negativeButton,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						thisItem.base.setClickable(true);
						if(thisItem.negativeButtonDidPress!=null)
							thisItem.negativeButtonDidPress.method(thisItem);
						
						dialog.dismiss();
					}
			});
			
			this.self.setButton(
					AlertDialog.BUTTON_POSITIVE, 
					this.thisItem.positiveButton, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					thisItem.base.setClickable(true);

					// With the third button checked this gives 2; with none checked the id is -1,
					// findViewById returns null and indexOfChild gives -1.
					thisItem.selected = radioGroup.indexOfChild(self.findViewById(radioGroup.getCheckedRadioButtonId()));


			        // No choice shows the hint, which the item's constructor sets to an empty
			        // string.
			        if(thisItem.selected<0){
			        	String radio_input = "radio_input: "+thisItem.selected;

						thisItem.selectedView.setText(thisItem.hint);

			        }
			        else{

			        	thisItem.selectedView.setText(
								thisItem.options.get(thisItem.selected));
			        }

			        
			        if(thisItem.positiveButtonDidPress!=null)
			        	thisItem.positiveButtonDidPress.method(thisItem);
					
					dialog.dismiss();
				}
			});
			this.self.show();

		}
	}

	
	/**
	 * Single-field editor that is shown as soon as it is constructed, so callers never call show()
	 * themselves.
	 */
	public class TextDialog extends AlertDialog{
		private EditText textfield;
		private ILFormKitItem thisItem;

		
		public TextDialog(Context context, final ILFormKitItem thisItem, String value) {
			super(context);
			
			this.thisItem = thisItem;
			
			this.textfield = new EditText(context);
			this.textfield.setText(value);
			// The item's inputType Integer is unboxed here, so setInputType must be called before
			// this dialog is built.
			this.textfield.setInputType(this.thisItem.inputType);
			// setPadding takes pixels, so the 30 is not scaled for screen density.
			this.textfield.setPadding(30, 30, 30, 30);
			
			this.setTitle(this.thisItem.name);
			this.setCancelable(false);
			OnClickListener onClickFunc_negative = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								thisItem.base.setClickable(true);

								if(thisItem.negativeButtonDidPress!=null)
									thisItem.negativeButtonDidPress.method(thisItem);
								
								dialog.dismiss();
							}
					};
			this.setButton(AlertDialog.BUTTON_NEGATIVE, this.thisItem.negativeButton, onClickFunc_negative);
			
			OnClickListener onClickFunc_positive = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								thisItem.base.setClickable(true);
								// The raw text is written before the callback runs, so the
								// callback sees the new value; prefix and suffix are not added
								// here.
								thisItem.contentView.setText(textfield.getText().toString());
								
								if(thisItem.positiveButtonDidPress!=null)
									thisItem.positiveButtonDidPress.method(thisItem);
								
								dialog.dismiss();
							}
					};
			this.setButton(AlertDialog.BUTTON_POSITIVE, thisItem.positiveButton, onClickFunc_positive);
			this.setView(textfield);
			
			// the dialog is shown as soon as it is constructed
			super.show();
		}

	};
	
	
	
}
