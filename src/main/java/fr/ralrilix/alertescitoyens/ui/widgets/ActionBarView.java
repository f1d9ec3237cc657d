/*
 * A RelativeLayout that inflates layout_action_bar into itself and exposes one right-hand button,
 * found by the id headRightBT. All three constructors route to initLayout, which applies the XML
 * styled attributes once; afterwards showButton switches the button between VISIBLE and GONE.
 */
package fr.ralrilix.alertescitoyens.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import fr.ralrilix.alertescitoyens.R;

public class ActionBarView extends RelativeLayout
{
	/**
	 * Set in initLayout; showButton dereferences it, so layout_action_bar must contain a Button
	 * with the id headRightBT.
	 */
	private Button headRightButton;
	
	
	
	public ActionBarView(Context context) {
        super(context);
        
        // With null attrs the styled-attribute step is skipped, so a bar built in code keeps the
        // visibility and text the inflated layout gives the button.
        initLayout(context, null);
    }
    
    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initLayout(context, attrs);
    }
    
    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initLayout(context, attrs);
    }
    
    
    
    /**
     * right_button_displayed sets the button visibility and defaults to hidden (GONE) when absent.
     * right_button_text sets its text.
     */
    private void initLayout(Context context, AttributeSet attrs){
    	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	if (layoutInflater != null){
	    	layoutInflater.inflate(R.layout.layout_action_bar, this);	    	
    	}
    	
    	headRightButton = (Button)findViewById(R.id.headRightBT);
    	
    	if (attrs != null)
    	{
    		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBarView);
    		
            // Leer atributos personalizados del fichero XML
            boolean visible = a.getBoolean(R.styleable.ActionBarView_right_button_displayed, false);
            if (visible)
            	headRightButton.setVisibility(View.VISIBLE);
            else
            	headRightButton.setVisibility(View.GONE);
            headRightButton.setText(a.getString(R.styleable.ActionBarView_right_button_text));
            // Returns the TypedArray to the framework; it must come after the last read from it.
            a.recycle();
            
    	}
    }
    
    
    public void showButton(boolean display){
    	headRightButton.setVisibility(display?View.VISIBLE:View.GONE);
    }
}
