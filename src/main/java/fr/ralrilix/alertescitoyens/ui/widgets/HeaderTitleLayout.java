/*
 * A LinearLayout that inflates layout_big_header_title into itself and holds a title and a
 * subtitle TextView. The constructors funnel into initLayout, which reads the XML attributes;
 * setTitle, setSubtitle and setLayoutClickListener change the texts and the click handler
 * afterwards.
 */
package fr.ralrilix.alertescitoyens.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ralrilix.alertescitoyens.R;

public class HeaderTitleLayout extends LinearLayout
{
	private TextView titleTV;
	private TextView subtitleTV;
	
	
	
	public HeaderTitleLayout(Context context) {
        super(context);
        
        initLayout(context, null);
    }
    
    public HeaderTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initLayout(context, attrs);
    }
    
    
    
    /**
     * Styled attributes: main_title_text is the title, subtitle_text the subtitle, layout_background
     * the background, which defaults to bg_intro_txt_bleu.
     */
    private void initLayout(Context context, AttributeSet attrs){
    	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	if (layoutInflater != null){
	    	layoutInflater.inflate(R.layout.layout_big_header_title, this);	    
    	}
    	
    	// Both lookups require the inflated layout to contain head_titleTV and head_subtitleTV,
    	// since setTitle and setSubtitle dereference these fields.
    	titleTV = (TextView)findViewById(R.id.head_titleTV);
    	subtitleTV = (TextView)findViewById(R.id.head_subtitleTV);
    	
    	if (attrs != null)
    	{
    		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderTitleLayoutView);
    		
    		titleTV.setText(a.getString(R.styleable.HeaderTitleLayoutView_main_title_text));
    		subtitleTV.setText(a.getString(R.styleable.HeaderTitleLayoutView_subtitle_text));
    		// This runs only when attributes are present, so the bg_intro_txt_bleu fallback
    		// applies to headers declared in XML, not to ones built in code.
    		setBackgroundResource(a.getResourceId(R.styleable.HeaderTitleLayoutView_layout_background, R.drawable.bg_intro_txt_bleu));
    		a.recycle();
    	}
    }
    
    
    public void setTitle(String title){
    	titleTV.setText(title);
    }
    
    public void setSubtitle(String title){
    	subtitleTV.setText(title);
    }
    
    /**
     * The listener goes on the layout itself rather than on either TextView.
     */
    public void setLayoutClickListener(View.OnClickListener listener){
    	this.setOnClickListener(listener);
    }
}
