/*
 * Shows the recharge screen: it lists recharge packages from a DataLogic response and, for the
 * package the user checks, starts one of several payment routes. Requests go out through DataLogic
 * message codes. Replies come back through handleDataEvent, which fills the list or turns a
 * created order into a payment call. Results return by three routes: myHandler for the
 * MobileSecurePayer flow, onActivityResult for the card and Star_Upomp_Pay screens, and
 * IAPListener for the Purchase SDK. Every route reads the checked list position, so rechargeList
 * and that position must agree when a payment row is tapped.
 */
package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.alipay.MobileSecurePayHelper;
import com.garlero.yunhao.alipay.MobileSecurePayer;
import com.garlero.yunhao.alipay.ResultChecker;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.PayUtil;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.CreateRechargeOrderRsp;
import com.garlero.yunhao.xml.GeneralParseXml;
import com.garlero.yunhao.xml.GetRechargePackageElement;
import com.garlero.yunhao.xml.GetRechargePackageRsp;
import com.upomp.pay.Star_Upomp_Pay;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Vector;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 充值界面
 *
 */
public class RechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int MSG_UPDATE_DATA = 10;
    public static final int MSG_ALIPAY_FINISH = 11;
    public static final int MSG_UPDATE_DATA_FAILED = 12;
    public static final int AlIPAY_REQ_ORDER_SUCCESS = 13;
    public static final int REQUEST_ORDER_FAILED = 14;
    public static final int QMONEY_REQUEST_ORDER_SUCCESS = 15;

    private String TAG = "RechargeActivity";
    public static final int NONE = 0;

    private ListView rechargeListView;
    private Button qmoneyButton;
    private LayoutInflater inflater;
    private View viewPay;

    /**
     * Replaced by the response list when code 402 arrives. The adapter is then given this same
     * Vector, not a copy, so clearing it in onDestroy also empties the adapter's data.
     */
    private Vector<GetRechargePackageElement> rechargeList = new Vector<GetRechargePackageElement>(4);
    private RechargeListAdapter rechargeListAdapter;
    private Star_Upomp_Pay star;

    /**
     * Created only in onStart when the network is available, and used by the first pay row to run
     * detectMobile_sp before an order is requested.
     */
    private MobileSecurePayHelper mspHelper;
    private boolean isQmoneyPay = false;
    private int curPos;
    private Context context;

    private IAPListener mListener;
    /**
     * Static, so every instance of this activity shares the one Purchase set up by the latest
     * initMmPay call.
     */
    public static Purchase purchase;

    @Override
    protected int getContentView() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView() {
        inflater = getLayoutInflater();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_sms_subscribe).setOnClickListener(this);
        // The field context is filled here, before initMmPay runs, because purchase.init reads it.
        context = this;
        // The payment row footer is inflated before refreshMM runs, because refreshMM looks up its
        // rows inside viewPay.
        viewPay = View.inflate(this, R.layout.layout_pay_list, null);
        rechargeListView = (ListView) findViewById(R.id.RechargeListView);
        ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_alipay)).setOnClickListener(this);
        ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_upomp)).setOnClickListener(this);
        ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setOnClickListener(this);
        ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_rechargecard_mobile))
                .setOnClickListener(this);
        ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_rechargecard_unicom)).setOnClickListener(this);
        ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_rechargecard_telecom))
                .setOnClickListener(this);

        // The Purchase SDK is set up only when refreshMM finds a matching IMSI prefix. On other
        // SIMs purchase stays unset by this instance.
        if (refreshMM()) {
            initMmPay();
        }
        rechargeListAdapter = new RechargeListAdapter(this);
        rechargeListView = (ListView) findViewById(R.id.RechargeListView);
        // The footer is added before setAdapter, which older platform versions require for
        // ListView footers.
        rechargeListView.addFooterView(viewPay);
        rechargeListView.setAdapter(rechargeListAdapter);
        rechargeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Position 0 is checked in advance, so a pay row tapped without any list tap still uses
        // the first package, once the list has data.
        rechargeListView.setItemChecked(0, true);
        rechargeListView.setOnItemClickListener(this);

        // At this point rechargeList is still the empty initial Vector, so the list shows no rows
        // and the pay footer is not made visible yet.
        updateList();
        curPos = 0;
    }

    /**
     * Shows and enables the footer row rl_paylist_mobilemm, with its divider, only when the SIM's
     * IMSI begins with one of three fixed prefixes; otherwise it hides and disables both. Returns
     * whether the row is enabled. A null IMSI becomes "", which matches no prefix and hides the
     * row.
     */
    private boolean refreshMM() {
        boolean status;
        String imsi = getIMSI(this);
        if (imsi == null) {
            imsi = "";
        }
        // The IMSI is trimmed before each prefix test, so leading blanks do not stop a match.
        if (imsi.trim().startsWith("46000") || imsi.trim().startsWith("46002") || imsi.trim().startsWith("46007")) {
            // 中国移动
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setVisibility(View.VISIBLE);
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm_divid_line))
                    .setVisibility(View.VISIBLE);
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setEnabled(true);
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setClickable(true);
            status = true;
        } else {
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setVisibility(View.GONE);
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm_divid_line)).setVisibility(View.GONE);
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setEnabled(false);
            ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setClickable(false);
            status = false;
        }
        return status;
    }

    /**
     * Reads the subscriber ID from the platform TelephonyManager. It can be null, which is why the
     * caller maps null to "".
     */
    private String getIMSI(Context context) {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        return mTelephonyMgr.getSubscriberId();
    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from the card or payment screens. The footer is
        // hidden in both branches until fresh package data arrives.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            closeProgressDialog();
            NetworkUtil.networkDialog(this);
            viewPay.setVisibility(View.INVISIBLE);
        } else {
            showProgressDialog("", "正在获取充值信息，请稍候...", true);
            viewPay.setVisibility(View.INVISIBLE);
            // Queues code 400 at the front of DataLogic. Codes 401 and 402 in handleDataEvent show
            // failure or fill the list, and either one closes the progress dialog opened here.
            DataLogic.getInstance().sendMessageAtFirst(400);
            mspHelper = new MobileSecurePayHelper(this);
        }

        super.onStart();
    }

    /**
     * Pushes the current rechargeList into the adapter. It reveals the pay footer only when the
     * list is non-empty, so an empty response leaves the footer hidden.
     */
    private void updateList() {
        rechargeListAdapter.setData(rechargeList);
        rechargeListView.setVisibility(View.VISIBLE);
        if (!rechargeListAdapter.isEmpty()) {
            viewPay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getIntent().getBooleanExtra("recharge", false);
    }

    /**
     * Receives every DataLogic event for this listener. Codes outside the set of seven (401, 402,
     * 421, 430, 431, 432, 436) return at once and leave any progress dialog open. Each code in the
     * set closes the dialog before its case runs.
     */
    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
        // 只处理本界面的充值事件，其他事件不关闭进度框
        if (PublicUtil.notInSet(dataId, new int[] { 401, 402, 421, 430, 431, 432, 436 })) {
            return;
        }
        closeProgressDialog();
        switch (dataId) {
            case 401:
                rechargeListView.setVisibility(View.INVISIBLE);
                viewPay.setVisibility(View.INVISIBLE);
                PublicUtil.showTextDialog(this, null, "抱歉，获取充值信息失败!");
                // The SMS subscribe button is shown only when the stored config_is_new_bie value
                // is exactly 1. A missing value defaults to 0, which hides it.
                int isNewbie = PreferencesConfig.getInt("config_is_new_bie", 0);
                if (isNewbie == 1) {
                    findViewById(R.id.btn_sms_subscribe).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_sms_subscribe).setVisibility(View.GONE);
                }
                break;

            case 402:
                GetRechargePackageRsp rechargeResult = (GetRechargePackageRsp) obj;
                if (rechargeResult != null) {
                    // The list from the response becomes rechargeList, so later positions from
                    // getCheckedItemPosition index into this Vector.
                    rechargeList = rechargeResult.getResponseList();
                    updateList();
                } else {

                    rechargeListView.setVisibility(View.INVISIBLE);
                    viewPay.setVisibility(View.INVISIBLE);
                    PublicUtil.showTextDialog(this, null, "抱歉，获取充值信息失败!");
                }
                // This repeats the subscribe-button rule of case 401, so the button's visibility
                // is set whether loading succeeded or failed.
                int isNewbie1 = PreferencesConfig.getInt("config_is_new_bie", 0);
                if (isNewbie1 == 1) {
                    findViewById(R.id.btn_sms_subscribe).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_sms_subscribe).setVisibility(View.GONE);
                }
                break;

            case 421:
                // A non-empty description from the event is shown in a dialog. A null or empty one
                // falls back to the generic network error toast.
                String desc = (String) obj;
                if (!TextUtils.isEmpty(desc)) {
                    PublicUtil.showTextDialog(this, null, desc);
                } else {
                    Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case 430:
                // A null payload means no order was created, and it shows the order-failure text.
                if (obj == null) {
                    PublicUtil.showTextDialog(this, null, getString(R.string.req_order_fail));
                } else {
                    CreateRechargeOrderRsp payOrder = (CreateRechargeOrderRsp) obj;
                    payOrder.getOrderid();
                }
                break;

            case 431:// 支付宝请求成功
                String uid = PreferencesConfig.getUserID();
                // The checked position is read again at reply time, so a list tap made between the
                // request and this reply changes which package is signed.
                int pos = rechargeListView.getCheckedItemPosition();
                if (obj != null) {
                    CreateRechargeOrderRsp response = (CreateRechargeOrderRsp) obj;
                    try {
                        String outTradeNo = response.getOrderid();
                        GetRechargePackageElement rechargePacket = rechargeList.get(pos);
                        // The order string is built from the server order id, the user id prefixed
                        // with "95013", and the checked package's id and sell price. The package
                        // must still exist at pos in rechargeList.
                        String orderInfo = PayUtil.getOrderInfo(outTradeNo, "95013" + uid,
                                rechargePacket.getPackageId(), rechargePacket.getSellPrice());
                        String signType = PayUtil.getSignType();
                        String strsign = PayUtil.sign(signType, orderInfo);
                        // The signature is URL-encoded before it is embedded, so characters in it
                        // cannot break the key/value layout of the order string.
                        strsign = URLEncoder.encode(strsign);
                        // The final string has this shape: orderInfo&sign="<encoded
                        // signature>"&<sign type>. With orderInfo a=1 and signature xY, that gives
                        // a=1&sign="xY"& followed by PayUtil.getSignType().
                        String info = orderInfo + "&sign=\"" + strsign + "\"" + "&" + PayUtil.getSignType();

                        MobileSecurePayer msp = new MobileSecurePayer();
                        // myHandler and what-code 1 are handed to pay. The result string is later
                        // processed under case 1 of myHandler. A true return closes the progress
                        // dialog here.
                        boolean bRet = msp.pay(info, myHandler, 1, this);
                        if (bRet) {
                            closeProgressDialog();
                        }
                    } catch (Exception e1) {
                        Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    PublicUtil.showTextDialog(this, null, getString(R.string.req_order_fail));
                }
                break;

            case 432:// 银联请求成功
                String uid1 = PreferencesConfig.getUserID();

                int pos1 = rechargeListView.getCheckedItemPosition();

                CreateRechargeOrderRsp upompOrder = (CreateRechargeOrderRsp) obj;
                // The post URL from the created order is the only value passed to Star_Upomp_Pay.
                // The result of that screen comes back through onActivityResult with resultCode
                // 2001.
                String launchPayUrl = upompOrder.getPostUrl();
                Log.e("", launchPayUrl);
                try {
                    star = new Star_Upomp_Pay();
                    star.start_upomp_pay(this, launchPayUrl);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            case 436:// 移动MM
                if (obj == null) {
                    PublicUtil.showTextDialog(this, null, getString(R.string.req_order_fail));
                } else {
                    CreateRechargeOrderRsp mmPayOrder = (CreateRechargeOrderRsp) obj;
                    String mmOrderId = mmPayOrder.getOrderid();
                    Log.e("mmOrderIdmmOrderId", "" + mmOrderId);
                    int postion = rechargeListView.getCheckedItemPosition();
                    try {
                        // The server order id is stored before the SDK order starts, because
                        // onBillingFinish reads it back from save_mm_order to verify the purchase.
                        PreferencesConfig.putString("save_mm_order", mmOrderId);
                        // Only checked positions 0 and 1 start an SDK order, each with its own
                        // paycode from PublicUtil and a count of 1. Any other position stores the
                        // order id but orders nothing.
                        if (postion == 0) {
                            // This three-argument order call passes the server order id as
                            // priceori, with the cycle flag false.
                            order(PublicUtil.getDataOne(), 1, mmOrderId);
                        } else if (postion == 1) {
                            order(PublicUtil.getDataTwo(), 1, mmOrderId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Handles the MobileSecurePayer result on the thread that created this handler. It closes the
     * progress dialog for every message, but only what-code 1 is processed.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case 1:
                    // 对支付返回结果进行处理
                    String strRet = (String) msg.obj;
                    try {
                        // Extracts the status between "resultStatus={" and the next "}". For
                        // "resultStatus={9000};memo={}", indexOf gives 0, adding the 14-character
                        // marker gives 14, and the next "}" is at 18, so substring(14, 18) is
                        // "9000".
                        String tradeStatus = "resultStatus={";
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = strRet.indexOf("}", imemoStart);
                        // If the marker is missing, indexOf returns -1 and the start becomes 13.
                        // Any exception from substring or the checker lands in the catch and shows
                        // "支付失败".
                        tradeStatus = strRet.substring(imemoStart, imemoEnd);
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        int retVal = resultChecker.checkSign();
                        // The signature check comes first. A checkSign value of 1 shows the
                        // tampering message whatever the status, and only otherwise is "9000"
                        // treated as success.
                        if (retVal == 1) {
                            PublicUtil.showTextDialog(RechargeActivity.this, null, "您的订单信息已被非法篡改");
                        } else if (tradeStatus.equals("9000")) {
                            CustomDialog.createWarningDialog(RechargeActivity.this, true,
                                    RechargeActivity.this.getString(R.string.dialog_title_warning),
                                    "支付成功",
                                    true, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming the success dialog queues code 134 at the front
                                    // of DataLogic and then closes this screen. The same two steps
                                    // follow a card-page result and a successful Star_Upomp_Pay
                                    // result.
                                    DataLogic.getInstance().sendMessageAtFront(134);
                                    finish();
                                }
                            }, false, null, null);
                        } else {
                            PublicUtil.showTextDialog(RechargeActivity.this, "提示", "支付失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PublicUtil.showTextDialog(RechargeActivity.this, "提示", "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void registerListener() {
        DataLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        DataLogic.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_sms_subscribe:
                startActivity(new Intent(this, SmsSubscribeActivity.class));
                break;

            case R.id.btn_qmoney:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    int pos = rechargeListView.getCheckedItemPosition();
                    // Every pay handler reads the checked list position and indexes rechargeList
                    // with it. An empty list or an unchecked position makes get throw, and only
                    // the rl_paylist_mobilemm handler catches that.
                    requestOrder(rechargeList.get(pos).getPackageId(), 410);
                } else {
                    NetworkUtil.networkDialog(this);
                }
                break;

            case R.id.btn_warning_dialog_ok:
                PublicUtil.jump2NetworkSetting(this);
                break;

            case R.id.rl_paylist_alipay:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    NetworkUtil.networkDialog(this);
                } else {
                    // An order is requested only when detectMobile_sp returns true. Otherwise the
                    // click does nothing more here.
                    boolean isMobile_spExist = mspHelper.detectMobile_sp();
                    if (isMobile_spExist) {
                        isQmoneyPay = false;
                        int pos = rechargeListView.getCheckedItemPosition();
                        // 411 is sent as payMethod. Each pay row has its own constant (410, 411,
                        // 412, 414), passed unchanged into the order request.
                        requestOrder(rechargeList.get(pos).getPackageId(),
                                411);
                    }
                }

                break;
            case R.id.rl_paylist_upomp:

                if (!NetworkUtil.isNetworkAvailable(this)) {
                    NetworkUtil.networkDialog(this);
                } else {
                    int pos = rechargeListView.getCheckedItemPosition();
                    requestOrder(rechargeList.get(pos).getPackageId(),
                            412);
                }
                break;
            case R.id.rl_paylist_mobilemm:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    NetworkUtil.networkDialog(this);
                } else {
                    int postion = rechargeListView.getCheckedItemPosition();
                    try {
                        requestOrder(rechargeList.get(postion).getPackageId(),
                                414);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.rl_paylist_rechargecard_mobile:
                // The three card rows differ only in the RECHARGE_CARD_PAGE value. Each passes the
                // checked package id and starts RechargeCardActivity with request code 100. Its
                // result is matched by resultCode, not by request code.
                String packageid_mobile = rechargeList.get(rechargeListView
                        .getCheckedItemPosition()).getPackageId();
                Intent rechargeCardMobileIntent = new Intent(this, RechargeCardActivity.class);
                rechargeCardMobileIntent.putExtra("RECHARGE_CARD_PAGE",
                        "RECHARGE_CARD_MOBILE");
                rechargeCardMobileIntent.putExtra("RECHARGE_CARD_PACKAGEID",
                        packageid_mobile);
                startActivityForResult(rechargeCardMobileIntent, 100);
                break;
            case R.id.rl_paylist_rechargecard_unicom:
                String packageid_unicom = rechargeList.get(rechargeListView
                        .getCheckedItemPosition()).getPackageId();
                Intent rechargeCardUnicomIntent = new Intent(this, RechargeCardActivity.class);
                rechargeCardUnicomIntent.putExtra("RECHARGE_CARD_PAGE",
                        "RECHARGE_CARD_UNICOM");
                rechargeCardUnicomIntent.putExtra("RECHARGE_CARD_PACKAGEID",
                        packageid_unicom);
                startActivityForResult(rechargeCardUnicomIntent, 100);
                break;
            case R.id.rl_paylist_rechargecard_telecom:
                String packageid_telecom = rechargeList.get(rechargeListView
                        .getCheckedItemPosition()).getPackageId();
                Intent rechargeCardTelecomIntent = new Intent(this, RechargeCardActivity.class);
                rechargeCardTelecomIntent.putExtra("RECHARGE_CARD_PAGE",
                        "RECHARGE_CARD_TELCOM");
                rechargeCardTelecomIntent.putExtra("RECHARGE_CARD_PACKAGEID",
                        packageid_telecom);
                startActivityForResult(rechargeCardTelecomIntent, 100);
                break;

        }
    }

    /**
     * Builds the order parameters for the given package and payment method, opens a progress
     * dialog and queues code 420 at the front of DataLogic. The uid and phone come from
     * PreferencesConfig as stored, and may be whatever was saved, or absent.
     */
    public void requestOrder(String packageId, int payMehtod) {
        String uid = PreferencesConfig.getUserID();
        String phone = PreferencesConfig.getUserPhone();

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", uid);
        param.put("packetId", packageId);
        param.put("phone", phone);
        param.put("payMethod", payMehtod);
        // payType is always the string "3", while payMethod is passed as an Integer. Both go into
        // the same Object map.
        param.put("payType", "3");
        showProgressDialog(null, "正在获取订单号，请稍侯...");
        // The progress dialog stays open until handleDataEvent closes it, or until myHandler or
        // IAPHandler closes it on their own paths.
        DataLogic.getInstance().sendMessageAtFirst(
                420, param);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked explicitly so that getCheckedItemPosition, which every pay
        // handler reads, matches the row the user tapped.
        rechargeListView.setItemChecked(position, true);
        curPos = position;
        // Positions 0 and 1 first show and enable the rl_paylist_mobilemm row, then call
        // refreshMM, which hides it again if the SIM prefix does not match. Positions 2 and 3
        // always hide it, and higher positions leave it unchanged.
        switch (position) {
            case 0:
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setVisibility(View.VISIBLE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm_divid_line))
                        .setVisibility(View.VISIBLE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setEnabled(true);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setClickable(true);
                refreshMM();
                break;
            case 1:
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setVisibility(View.VISIBLE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm_divid_line))
                        .setVisibility(View.VISIBLE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setEnabled(true);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setClickable(true);
                refreshMM();
                break;
            case 2:
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setVisibility(View.GONE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm_divid_line))
                        .setVisibility(View.GONE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setEnabled(false);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setClickable(
                        false);
                break;
            case 3:
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setVisibility(View.GONE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm_divid_line))
                        .setVisibility(View.GONE);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm))
                        .setEnabled(false);
                ((RelativeLayout) viewPay.findViewById(R.id.rl_paylist_mobilemm)).setClickable(
                        false);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Pending messages and callbacks on myHandler are dropped, so a late pay result cannot
        // open a dialog on a destroyed screen.
        myHandler.removeCallbacksAndMessages(null);
        // Clearing the Vector also empties the adapter, which holds the same object. The field is
        // then nulled.
        if (rechargeList != null) {
            rechargeList.clear();
            rechargeList = null;

        }
        super.onDestroy();

    }

    String getCharset() {
        String charset = null;
        charset = "charset=\"utf-8\"";
        return charset;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 queues code 134, with no dialog and no finish. This screen stays open
        // after the card page returns.
        if (resultCode == 100) {
            if (resultCode == 100) {
                DataLogic.getInstance().sendMessageAtFront(134);
            }
        } else if (resultCode == 2001) {
            String tradeStatus = "";
            if (data != null) {
                Bundle extras = data.getExtras();
                byte[] xml = extras.getByteArray("xml");
                try {
                    String xmlStr = new String(xml, "utf-8");
                    tradeStatus = GeneralParseXml.getRegexParameter(xmlStr, "respCode");
                } catch (Exception e) {
                }
            }

            // Only respCode "0000" counts as success. The code is shown in the dialog, and
            // confirming it queues 134 and closes the screen.
            if (tradeStatus.equals("0000")) {
                CustomDialog.createWarningDialog(this, true,
                        getString(R.string.dialog_title_warning), "支付成功。交易状态码：" + tradeStatus,
                        true, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DataLogic.getInstance().sendMessageAtFront(134);
                                finish();
                            }
                        }, false, null, null);
            } else {
                PublicUtil.showTextDialog(this, null, "支付失败。");
            }
        }
    }

    /**
     * Sets up the shared Purchase with an IAPHandler bound to this activity and a listener that
     * reports to it. App info must be set before init, and each step has its own try, so a failure
     * in setAppInfo still lets init be attempted.
     */
    private void initMmPay() {
        IAPHandler iapHandler = new IAPHandler(this);
        mListener = new IAPListener(this, iapHandler);
        purchase = Purchase.getInstance();

        try {
            // 读取AppID、AppKey
            purchase.setAppInfo(PublicUtil.getAppID(), PublicUtil.getAppKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化购买监听
        try {

            // Initialisation finishes asynchronously in IAPListener.onInitFinish, which forwards a
            // message to IAPHandler. That handler shows a toast and closes the progress dialog.
            purchase.init(context, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // enableCache(false) is called outside any try, so an exception from it propagates to
        // initView.
        purchase.enableCache(false);
    }

    /**
     * Each order overload forwards to the matching Purchase.order variant with this activity and
     * mListener, and prints and swallows any exception. All of them need initMmPay to have run, or
     * purchase may be unset.
     */
    public void order(String mPaycode) {
        try {
            purchase.order(this, mPaycode, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void order(String mPaycode, int count) {
        try {
            purchase.order(this, mPaycode, count, true, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void order(String mPaycode, int order_count, boolean isCycle) {
        try {
            purchase.order(this, mPaycode, order_count, isCycle, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the overload used after a created order: count, priceori and a fixed false go
     * through unchanged.
     */
    public void order(String mPaycode, int count, String priceori) {
        try {
            purchase.order(this, mPaycode, count, priceori, false, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves SDK callbacks onto the thread that created it, which is the UI thread in initView.
     * Only INIT_FINISH is acted on, and the other declared codes fall to default.
     */
    public class IAPHandler extends Handler {

        public static final int INIT_FINISH = 10000;
        public static final int BILL_FINISH = 10001;
        public static final int QUERY_FINISH = 10002;
        public static final int UNSUB_FINISH = 10003;

        private RechargeActivity context;

        /**
         * The Activity passed in must be a RechargeActivity. The cast throws for any other type.
         */
        public IAPHandler(Activity context) {
            this.context = (RechargeActivity) context;
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // The message object must be the String built in onInitFinish. It is shown as a
                // long toast before the progress dialog closes.
                case INIT_FINISH:
                    initShow((String) msg.obj);
                    context.closeProgressDialog();
                    break;
                default:
                    break;
            }

        }

        private void initShow(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

        /**
         * Shows a simple alert with one OK button. A null message is replaced by "Undefined
         * error".
         */
        public void showDialog(String title, String msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage((msg == null ? "Undefined error" : msg));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 移动MM
     */
    public class IAPListener implements OnPurchaseListener {

        /**
         * IAPListener receives Purchase SDK callbacks. Init results go through iapHandler, while
         * billing and query results are shown as toasts directly or through checkOrder.
         */
        private IAPHandler iapHandler;
        private RechargeActivity context;
        private final String TAG = "IAPListener";

        public IAPListener(Context context, IAPHandler iapHandler) {
            super();
            this.context = (RechargeActivity) context;
            this.iapHandler = iapHandler;
        }

        @Override
        public void onAfterApply() {
        }

        @Override
        public void onAfterDownload() {
        }

        @Override
        public void onBeforeApply() {
        }

        @Override
        public void onBeforeDownload() {
        }

        @Override
        public void onInitFinish(int code) {
            Log.d(TAG, "Init finish, status code = " + code);
            // The result is sent through the handler rather than shown here, so the toast and
            // dialog work run on the handler's thread.
            Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
            String result = "初始化结果：" + Purchase.getReason(code);
            message.obj = result;
            message.sendToTarget();
        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
            Log.d(TAG, "billing finish, status code = " + code);
            String result = "订购结果：订购成功";
            Message message = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
            // Codes 102 and 104 are treated as a successful order. The details found in the map
            // are appended to result, and the purchase is then verified with the server. Any other
            // code shows the SDK's reason text as a toast.
            if (code == 102 || code == 104) {
                if (arg1 != null) {
                    String leftday = (String) arg1.get("LeftDay");
                    if (leftday != null && leftday.trim().length() != 0) {
                        result += ",剩余时间 ： " + leftday;
                    }
                    String orderID = (String) arg1.get("OrderId");
                    if (orderID != null && orderID.trim().length() != 0) {
                        result += ",OrderID ： " + orderID;
                    }
                    String paycode = (String) arg1.get("Paycode");
                    if (paycode != null && paycode.trim().length() != 0) {
                        result += ",Paycode:" + paycode;
                    }
                    String tradeID = (String) arg1.get("TradeID");
                    if (tradeID != null && tradeID.trim().length() != 0) {
                        result += ",tradeID:" + tradeID;
                    }
                    String ordertype = (String) arg1.get("OrderType");
                    if (ordertype != null && ordertype.trim().length() != 0) {
                        result += ",ORDERTYPE:" + ordertype;
                    }
                    // The Paycode value is passed as the first argument, followed by OrderId and
                    // TradeID. The last argument is the server order id saved before ordering, or
                    // "" if none was saved.
                    checkOrder(paycode, orderID, tradeID, PreferencesConfig.getString("save_mm_order", ""));
                }
            } else {
                result = "" + Purchase.getReason(code);
                PublicUtil.showToast(context, result, Toast.LENGTH_LONG);
            }

        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {
            Log.d(TAG, "license finish, status code = " + code);
            Message message = iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
            String result = "查询成功,该商品已购买";
            // Only code 101 builds the purchased-item text. That branch reads arg1 with no null
            // check, so it relies on the SDK supplying the map with that code.
            if (code != 101) {
                result = "查询结果：" + Purchase.getReason(code);
                PublicUtil.showToast(context, result, Toast.LENGTH_LONG);
            } else {
                String leftday = (String) arg1.get("LeftDay");
                if (leftday != null && leftday.trim().length() != 0) {
                    result += ",剩余时间 ： " + leftday;
                }
                String orderID = (String) arg1.get("OrderId");
                if (orderID != null && orderID.trim().length() != 0) {
                    result += ",OrderID ： " + orderID;
                }
                String paycode = (String) arg1.get("Paycode");
                if (paycode != null && paycode.trim().length() != 0) {
                    result += ",Paycode:" + paycode;
                }
                PublicUtil.showToast(context, result, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onUnsubscribeFinish(int code) {
            String result = "退订结果：" + Purchase.getReason(code);
        }

        private String orderResult, resultOne;

        /**
         * Runs the server check on a new thread, because createOperatorsOrderCheck is a blocking
         * call. The outcome is shown back on the UI thread through the outer activity's
         * runOnUiThread. orderResult and resultOne are fields shared by every call on this
         * listener.
         */
        public void checkOrder(final String mUid, final String orderid,
                               final String tradeID, final String customerOrderId) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        orderResult = PanInterfaceController.getInstance().
                                createOperatorsOrderCheck(mUid, orderid, customerOrderId);
                        // Only an exact "Success" counts as a verified order. Any other value,
                        // null included, gives the failure text.
                        if ("Success".equals(orderResult)) {
                            resultOne = "订购结果：订购成功。";
                        } else {

                            resultOne = "订购结果：订购失败。";
                        }
                    } catch (NoSuchAlgorithmException e) {
                        resultOne = "订购结果：订购失败。";
                        e.printStackTrace();
                    }
                    // 在主线程提示订购结果
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PublicUtil.showToast(context, resultOne, Toast.LENGTH_LONG);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 充值套餐列表适配器
     *
     */
    public class RechargeListAdapter extends BaseAdapter {
        /**
         * RechargeListAdapter lays out one CheckedTextView row per package, using the outer
         * activity's inflater field, so it works only after initView has set that field.
         */
        private Context context;
        private Vector<GetRechargePackageElement> mList;

        public RechargeListAdapter(Context c) {
            context = c;
            mList = new Vector<GetRechargePackageElement>();
        }

        public RechargeListAdapter(Context c, Vector<GetRechargePackageElement> list) {
            context = c;
            mList = list;
        }

        /**
         * setData stores the given Vector itself and refreshes the list. Later changes to that
         * Vector show on the next redraw.
         */
        public void setData(Vector<GetRechargePackageElement> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count comes straight from mList, which stays non-null only while callers never
            // pass null to setData.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated from the item layout and cast to CheckedTextView. Recycled
            // rows are reused as they are, and their background and text are reset below.
            if (convertView == null) {
                convertView = (CheckedTextView) inflater.inflate(R.layout.adapter_recharge_item, null);
                convertView.setBackgroundColor(android.R.color.transparent);

            }

            // The first row gets the top box and the last the bottom box. With four rows, 0 is
            // top, 1 and 2 use box_one and 3 is bottom. A single row gets only the top box, since
            // position 0 is tested first.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.box_top);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.box_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.box_one);
            }

            // Row text is the sell price, then "元  ", the package name and "套餐". A price of 10 and
            // name A gives "10元  A套餐".
            String showTxt = mList.get(position).getSellPrice() + "元  " + mList.get(position).getPackagename() + "套餐";
            ((CheckedTextView) convertView).setText(showTxt);

            return convertView;
        }

        private class ItemView {
            CheckedTextView ctvName;
        }
    }

}
