/*
 * Background thread that asks PanInterfaceController to create a recharge order and reports the
 * outcome to the given Handler as one message. When the code is 0, the pay method picks one of
 * three success codes, with the response as obj, and an unknown method sends NONE. A nonzero code
 * sends REQUEST_ORDER_FAILED with the response description. Any exception sends the same failure
 * code with no obj.
 */
package com.garlero.yunhao.utils;

import android.os.Handler;
import android.os.Message;

import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.xml.CreateRechargeOrderRsp;
import com.garlero.yunhao.xml.ResponseCreateRechargeOrderResult;

import java.security.NoSuchAlgorithmException;

public class RequestOrderThread extends Thread {
	private static final String TAG = "RequestOrderThread";
	/**
	 * Pay method values chosen by the caller; run maps each one to its own success code, 110 to
	 * 112.
	 */
	public static final int PAY_METHOD_ALIPAY = 100;
	public static final int PAY_METHOD_QMONEY = 101;
	public static final int PAY_METHOD_UPOMP = 102;

	private String phone;
	private String uid;
	private int payMethod;
	private String packetId;
	private Handler myHandler;

	public static final int NONE = 0;
	public static final int AlIPAY_REQ_ORDER_SUCCESS = 110;
	public static final int QMONEY_REQUEST_ORDER_SUCCESS = 111;
	public static final int  UPOMP_REQUEST_ORDER_SUCCESS = 112;
	public static final  int REQUEST_ORDER_FAILED = 120;

	public RequestOrderThread(String phone, String uid, Handler handler,
			int payMethod, String packetId) {
		this.phone = phone;
		this.uid = uid;
		this.myHandler = handler;
		this.payMethod = payMethod;
		this.packetId = packetId;
	}

	@Override
	public void run() {
		// One pooled Message is obtained up front and at most one send uses it; the NONE path
		// sends an empty message instead and leaves this one unsent.
		Message msg = Message.obtain();
		Logger.d(TAG,
				"CreateRechargeOrderRsp  " + "uid:" + uid + "--" + "phone:"
						+ phone + "--" + "rechargeList.get(pos).getPackageId():"
						+ packetId);
		ResponseCreateRechargeOrderResult rechargeOrderResult;
		try {
			rechargeOrderResult = new ResponseCreateRechargeOrderResult(
					PanInterfaceController.getInstance()
							.createRechargeInterface(phone, uid, packetId, "1",
									""));
			CreateRechargeOrderRsp response = rechargeOrderResult
					.getRechargeOrderRsp();
			// A null response, or a failure while building the result, lands in the generic catch
			// below and is reported as a failure.
			if (response.getCode() == 0) {

				if (payMethod == PAY_METHOD_ALIPAY) {// 是用阿里支付
					msg.what = AlIPAY_REQ_ORDER_SUCCESS;
					msg.obj = response;
					myHandler.sendMessage(msg);
				} else if (payMethod == PAY_METHOD_UPOMP) {// 银联
					msg.what = UPOMP_REQUEST_ORDER_SUCCESS;
					msg.obj = response;
					myHandler.sendMessage(msg);
				} else if (payMethod == PAY_METHOD_QMONEY) {// q币
					msg.what = QMONEY_REQUEST_ORDER_SUCCESS;
					msg.obj = response;
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(NONE);
				}

			} else {
				msg.what = REQUEST_ORDER_FAILED;
				msg.obj = response.getDesc();
				myHandler.sendMessage(msg);
			}
		} catch (NoSuchAlgorithmException e) {
			msg.what = REQUEST_ORDER_FAILED;
			myHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			msg.what = REQUEST_ORDER_FAILED;
			myHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

}
