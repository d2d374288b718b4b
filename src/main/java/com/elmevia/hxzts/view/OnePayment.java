/*
 * Payment confirmation screen: it fills the title, account, XM count and recharge amount from
 * getters inherited from OnePaymentFunc, and its prompt button calls the inherited Pay(). Only the
 * XM view is kept in a field, because upDateXMNum later rereads getPaymentXM into it.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.OnePaymentFunc;

public class OnePayment extends OnePaymentFunc
{
    private TextView mXiama = null;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow();
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onepayment);
        this.getWindow().setBackgroundDrawable(null);
        init();
    }
    
    private void init()
    {
        MyOnClickListener mOnclick = new MyOnClickListener();
        ImageButton mBack = (ImageButton)findViewById(R.id.topbar2_ib1);
        mBack.setOnClickListener(mOnclick);
        
        TextView bookName = (TextView)findViewById(R.id.topbar2_tv1);
        bookName.setText(getPaymentTitle());
        
        TextView account = (TextView)findViewById(R.id.account);
        account.setText(getPaymentAccount());
        
        mXiama = (TextView)findViewById(R.id.xm);
        mXiama.setText(getPaymentXM());
        
        TextView recharge = (TextView)findViewById(R.id.recharge);
        // The amount is shown as the getter's string with a yuan sign placed in front.
        recharge.setText("￥"+ getPaymentRecharge());
        
        ImageButton prompt = (ImageButton)findViewById(R.id.prompt);
        prompt.setOnClickListener(mOnclick);
        
        TextView promptContent = (TextView)findViewById(R.id.promptContent);
        // LinkMovementMethod makes links inside the prompt text tappable.
        promptContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    class MyOnClickListener implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // One listener serves both buttons and tells them apart by layout id. Back finishes
            // the screen and prompt starts the payment.
            switch(v.getId())
            {
                case R.id.topbar2_ib1:
                    finish();
                    break;
                    
                case R.id.prompt:
                    Pay();
                    break;
                    
                default:
                    break;
            }
        }
        
    }

    @Override
    public void upDateXMNum()
    {
        // Depends on init having stored mXiama. Before onCreate has run, the field is still null.
        mXiama.setText(getPaymentXM());
    }
}
