/*
 * Payment method picker: it shows a title, a back button and one tappable row. Tapping the row
 * writes a method name into TData's shared paymentInfo and starts OnePayment, and the back button
 * closes this screen.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MainFunc;
import com.elmevia.hxzts.data.TData;

/**
 * 支付页面
 */
public class Payment extends MainFunc
{

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment);
        this.getWindow().setBackgroundDrawable(null);
        
        init();
    }
    
    /*
     *  初始化
     */
    private  void init()
    {
        LinearLayout Linear = (LinearLayout)findViewById(R.id.payment_linear);
        PaymentOnClickListener OnClick = new PaymentOnClickListener();
        // The whole row is the click target, not a button inside it.
        Linear.setOnClickListener(OnClick); 
        
        ImageButton mBack = (ImageButton)findViewById(R.id.topbar2_ib1);
        mBack.setOnClickListener(OnClick);
        
        TextView title = (TextView)findViewById(R.id.topbar2_tv1);
        title.setText("支付方式");
    }
    
    
    class PaymentOnClickListener implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The row and the back button share one listener and are told apart by layout id.
            switch(v.getId())
            {
                case R.id.payment_linear:
                    // The method name is written before startActivity, so it is already in TData
                    // when OnePayment is created.
                    TData.getInstance().paymentInfo.payment = "支付宝安全支付";
                    Intent intent = new Intent(Payment.this,OnePayment.class);
                    Payment.this.startActivity(intent);
                    break;
                    
                case R.id.topbar2_ib1:
                    Payment.this.finish();
                    break;
                
                default:
                    break;
            }
        }
        
    }
}
