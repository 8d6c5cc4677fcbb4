/*
 * Runs a full-screen MIDP canvas that takes the user through paying by SMS. The constructor stores
 * the order parameters and either resumes a stored order or requests a new one. Soft-key presses
 * drive a small state machine whose state is the text of the left and right labels. The actual
 * sending runs on a background thread. The order object is shared between the UI thread and that
 * thread: run updates its counters, saves it through RecordStorage and then calls showMessage,
 * which resets scrolling and repaints. Leaving the screen tells the listener whether paidAmount
 * reached price, then restores the previous Displayable.
 */
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Calendar;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信订购画布。
 * 增加了对已存放订单记录的判断。
 * <p>
 * 订购成功或未成功，返回时都会通过 PayCallback 通知结果。
 * 渠道号为空时默认为 00，价格代码为空时默认为 000。
 */
public final class SmsOrderCanvas extends Canvas implements Runnable {

    /**
     * 目前订单状态
     */
    private OrderRecord order;

    /**
     * 目前状态提示文字
     */
    private String message = null;

    /**
     * 上层MIDlet
     */
    private MIDlet midlet = null;

    /**
     * 退出后需要显示的底层画面
     */
    private Displayable previousScreen;

    /**
     * 文字部分纵向偏移量
     */
    private int scrollOffset = 0;

    /**
     * 正文绘制结果，大于0时可继续向下滚动
     */
    private int pageCount = 0;

    /**
     * 左侧软键提示文字
     */
    private String leftLabel = "点播";

    /**
     * 右侧软键提示文字
     */
    private String rightLabel = "返回";

    /**
     * 应用ID
     */
    private String appId = null;

    /**
     * 游戏ID
     */
    private String gameId = null;

    /**
     * 订购入口渠道号
     */
    private String channelId = null;

    /**
     * 价格代码
     */
    private String priceCode = null;

    /**
     * 用户付费价格
     */
    private int price = 0;

    /**
     * 商品名
     */
    private String productName = null;

    /**
     * 标题
     */
    private String title = "订购";

    /**
     * 购买内容描述，显示在计费说明中
     */
    private String description = null;

    /**
     * 订购成功失败结果通知监听器
     */
    public PayCallback listener = null;

    /**
     * 客服电话
     */
    private String serviceNumber = null;

    /**
     * 新建短信订购画布
     *
     * @param _midlet         上层midlet，用于获取显示管理器
     * @param _beforeDisplay  此画面退出后，显示的上层画面
     * @param _appId          本计费点的应用ID
     * @param _gameId         本计费点的游戏ID
     * @param _channel        本次入口渠道号
     * @param _priceCode      价格代码
     * @param _payAmount      用户支付金额
     * @param _productName    商品名
     * @param _description    购买内容描述，显示在计费说明中
     * @param _serviceNumber  客服电话
     */
    public SmsOrderCanvas(MIDlet _midlet,
            Displayable _beforeDisplay,
            String _appId,
            String _gameId,
            String _channel,
            String _priceCode,
            int _payAmount,
            String _productName,
            String _description,
            String _serviceNumber
             ) {

        // 全屏模式
        setFullScreenMode(true);

        // Any exception during setup, including one from init, is only printed, so the canvas can
        // still be shown with whatever message and labels were set before the failure.
        try {
            midlet = _midlet;
            previousScreen = _beforeDisplay;

            appId = _appId;
            gameId = _gameId;

            // Null and empty values are treated alike; for example, passing "" as the channel
            // stores "00", and that value is used for both the record lookup and the order
            // request.
            if (null == _channel || _channel.length() == 0) { // 默认渠道
                _channel = "00";
            }
            if (null == _priceCode || _priceCode.length() == 0) {
                _priceCode = "000";
            }

            channelId = _channel;

            priceCode = _priceCode;
            price = _payAmount;

            // 商品名
            productName = _productName;
            description = _description;

            serviceNumber = _serviceNumber;

            // init must run after every field is set, because loadOrder builds the lookup and the
            // order request from appId, gameId, channelId, priceCode and price.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private void init() throws Exception {

        // 初始化软键文字
        leftLabel = "点播";
        rightLabel = "返回";

        // The labels are set before loading, so that when a failed order request blanks leftLabel,
        // that blank is not overwritten afterwards.
        loadOrder();
    }

    /**
     * 加载订单信息
     */
    private void loadOrder() {
        // Looks for a locally stored order for this app, game, channel and price before contacting
        // the server.
        order = RecordStorage.loadRecord(
                appId,
                gameId,
                channelId,
                price);
        // 判断订购记录是否已过期
        if (order != null && order.depositMode) {
            // 取今天零点
            Calendar cl = Calendar.getInstance();
            // Midnight today, in the device time zone, is the cut-off. A deposit-mode record whose
            // freeSmsTime is earlier, for example yesterday at 23:00, is discarded. A record with
            // freeSmsTime 0 is always older than midnight, so it is discarded too.
            cl.set(Calendar.HOUR_OF_DAY, 0);
            cl.set(Calendar.MINUTE, 0);
            cl.set(Calendar.SECOND, 0);
            cl.set(Calendar.MILLISECOND, 0);
            if (cl.getTime().getTime() > order.freeSmsTime) {
                // 之前的记录已过时，作废重新下单
                order = null;
            }
        }
        try { // 请求服务器
            // A new order is requested when there is no usable record or when the stored one is
            // already fully paid (paidAmount >= price), so a finished purchase starts over. A
            // partly paid record is kept and resumed.
            if (order == null || (order != null && order.paidAmount >= price)) {
                // 如果本地无记录，或者记录已经付满，
                // 则需要重新申请订单
                order = SmsPayCodes.requestOrder(appId, gameId, channelId, priceCode, price);
            }
        } catch (Exception err) {
            // On failure the left label is blanked so the left soft key does nothing, and the
            // exception text becomes the screen message. checkOrder is skipped because order may
            // be null.
            err.printStackTrace();
            leftLabel = "";
            showMessage(err.toString());
            return;
        }

        // 检查是否成功下单
        checkOrder();
    }

    /**
     * 检查是否成功下单
     */
    private void checkOrder() {
        // 检查本地存储记录，看一下玩家是否已经发过短信
        // 如果未发，则展示计费信息
        if (order.sentCount == 0) { // 没有发过短信
            // An order with nothing sent shows the full billing explanation. Otherwise the
            // progress prompt is shown, so a resumed order continues counting from sentCount.
            showPurchaseInfo();
        } else {
            showSmsPrompt(false);
        }
    }

    /**
     * 显示购买信息
     */
    private void showPurchaseInfo() {

        if (order == null) {
            return;
        }

        // Builds the text from the description, then either the single deposit price or the
        // charged-message breakdown, then the service number and the order notice.
        StringBuffer sb = new StringBuffer("尊敬的用户，您将获得");

        sb.append(description);

        // 如果是订金支付
        if (order.depositMode) {
            sb.append("费用为").append(price).append("元");
        } else {
            // 如果是短信累计支付，那么提醒玩家需要发几次短信，一共多少钱。
            sb.append("\n您需发送");

            // Example: smsCount 3, smsPrice 2, non-empty free content and price 6 give
            // "1条免费短信和3条收费短信(2元/条)，合计6元". The printed total is always price, not smsCount times
            // smsPrice.
            if (order.freeSmsContent != null && order.freeSmsContent.length() != 0) {
                sb.append("1条免费短信和");
            }

            // 提醒用户需要发送几条计费短信
            sb.append(order.smsCount).append("条收费短信(");
            // 单价*条数=总价
            sb.append(order.smsPrice).append("元/条)，合计").append(price).append("元");
        }

        sb.append("，不含通信费。");

        sb.append("客服电话：");
        sb.append(serviceNumber).append("\n  ");

        sb.append(order.notice);

        showMessage(sb.toString());
    }

    /**
     * 显示提示发短信，并保持需要点播的状态
     */
    private void showSmsPrompt(boolean _waitBeforeShow) {

        // 如果用户使用的是订金支付功能
        if (order.depositMode) {
            // 需要时先等待3秒再显示
            if (_waitBeforeShow) {
                // The pause runs on the calling thread. run passes true after the free message, so
                // the wait holds up the sending thread, not the key handling.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            String smsAddr = order.smsAddress;
            // Any address that starts with this prefix is shown as the prefix alone. sendSms still
            // receives the full order.smsAddress.
            if (smsAddr.startsWith("10658008")) {
                smsAddr = "10658008";
            }

            StringBuffer sb = new StringBuffer("尊敬的用户，再次点播即同意向");
            sb.append(smsAddr).append("发送短信以确认购买").append(productName).append(",费用为：");
            sb.append(price).append("元，不含通信费，请在页面完成购买，返回则不扣费。客服电话:");
            sb.append(serviceNumber);
            // 显示提示信息
            showMessage(sb.toString());

        } else { // 如果是短信累计支付

            // 计算还需要发几条短信才能发完
            int totalSms = order.smsCount;
            // 如果有免费开通短信，就要再发一条
            if (order.freeSmsContent != null && order.freeSmsContent.length() != 0) {
                // The total includes the free message because sentCount counts it too. For
                // example, smsCount 3 with free content and sentCount 1 reports 1 sent and 3 still
                // to send.
                totalSms++;
            }

            // 提示用户需要保持点播进行连续购买
            StringBuffer sb = new StringBuffer();
            sb.append("尊敬的用户，");
            sb.append("您已经发送了").append(order.sentCount).append("条短信，还需发送").append(totalSms - order.sentCount).append("条短信");

            // 如果有免费开通短信，就要提示用户第一条是免费的
            if (order.freeSmsContent != null && order.freeSmsContent.length() != 0) {
                sb.append(",第一条免费短信是用于接收免费游戏信息的");
            }
            sb.append("。\n");
            sb.append(order.notice);

            // 显示提示信息
            showMessage(sb.toString());
        }
    }

    /**
     * 开始发送短信队列。发送过程由后台线程操作
     */
    private void startSending() {
        // 创建新线程
        Thread thread = new Thread(this);
        // 启动线程
        thread.start();
    }

    /**
     * 发送免费和收费短信
     */
    public final void run() {
        // 如果有尚未发送的免费短信
        if (order.freeSmsAddress != null && order.freeSmsAddress.length() != 0 // 免费短信地址，不为空
                && order.freeSmsContent != null && order.freeSmsContent.length() != 0 // 免费短信内容，不为空
                && order.freeSmsTime == 0 // 从未发送过
                ) {
            // 显示提示
            showMessage("正在发送第" + (order.sentCount + 1) + "条短信，请稍候... ...");
            // 发送短信
            if (sendSms(order.freeSmsAddress, order.freeSmsContent)) {
                // 记录免费短信的发送时间
                order.freeSmsTime = System.currentTimeMillis();
                // 累计发送数量+1
                order.sentCount++;
                // 将记录保存在本地
                RecordStorage.saveRecord(order, appId, gameId, channelId,
                        price);
                // 显示提示发短信，并保持需要点播的状态
                showSmsPrompt(true);
                // 补回状态
                leftLabel = "点播";
                // After a successful free message the labels return to the ordering state, so the
                // next left soft-key press sends the first charged message. freeSmsTime is now
                // non-zero, so this branch is not taken again.
                rightLabel = "返回";

            } else {
                // 发送失败
                leftLabel = "确定";
                rightLabel = "返回";

                showMessage("发送第" + (order.sentCount + 1)
                        + "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。");
            }

            // 刷新画面
            repaint();
            // Returning here means each press handles at most one message: either the free one or
            // one charged one.
            return;
        }

        // 如果收费短信发送未完成
        if (order.paidAmount < price) {
            // 显示提示
            showMessage("正在发送第" + (order.sentCount + 1) + "条短信，请稍候... ...");
            // Each success adds smsPrice to paidAmount and saves the record before choosing the
            // next state. For example, price 6 with smsPrice 2 takes three presses, with
            // paidAmount going 2, 4, 6.
            if (sendSms(order.smsAddress, order.smsContent)) {
                // 累计已支付的数额
                order.paidAmount += order.smsPrice;
                // 用户已经累计发送短信数量+1
                order.sentCount++;
                // 保存最新记录到本地
                RecordStorage.saveRecord(order,
                        appId, gameId, channelId, price);

                // 补回状态
                rightLabel = "返回";

                // 再判断是否已经发满足费用了。
                if (order.paidAmount == price) { // 如果已经发满

                    // Once paidAmount equals price the left label is blanked, so the left soft key
                    // does nothing further, while 返回 lets the user leave and report success.
                    leftLabel = "";

                    // 显示提示信息
                    StringBuffer sb = new StringBuffer("感谢您购买");
                    sb.append(productName).append("，费用为").append(price).append("元,客服电话:");
                    sb.append(serviceNumber);

                    showMessage(sb.toString());

                } else { // 如果还没满
                    leftLabel = "点播";

                    // 显示提示发短信，并保持需要发送的状态
                    showSmsPrompt(false);

                }
            } else {
                // 发送失败
                leftLabel = "确定";
                // On failure neither the counters nor the stored record change, so a retry through
                // checkOrder shows the same progress and the same message number.
                rightLabel = "返回";

                showMessage("发送第" + (order.sentCount + 1)
                        + "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。");
            }
        }
    }

    /**
     * 打开短信连接并创建短信，成功时返回true
     */
    private boolean sendSms(String _smsAddr, String _smsContent) {
        // dest:短信目的地址
        String dest = new StringBuffer("sms://").append(_smsAddr).toString();

        // 非移动卡时号码前加“+”
        switch (detectOperator()) {
            case 1: // 联通卡
            case 2: // 其他
                dest = new StringBuffer("sms://+").append(_smsAddr).toString();
                break;
            default:
                break;
        }

        // 定义一个短信连接
        Connection mymc = null;

        // The connection is kept in mymc as soon as it opens so the finally block can close it on
        // every path. Each caught exception type yields false.
        try {
            // 通过协议打开
            MessageConnection mc = (MessageConnection) Connector.open(dest);
            mymc = mc;
            // 新建短信
            TextMessage textMessage = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(_smsContent);
            mc.send(textMessage);
            // 关闭链接
            mymc.close();

            // true means the connection opened and the text message was created, filled and sent,
            // all without an exception.
            return true;
        } catch (SecurityException se) {
            return false;
        } catch (InterruptedIOException iioe) {
            return false;
        } catch (IOException ie) {
            return false;
        } catch (IllegalArgumentException iae) {
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        } finally {
            // 无论如何，都需要关闭连接
            try {
                if (mymc != null) {
                    mymc.close();
                }
            } catch (IOException iee) {
                iee.printStackTrace();
            }
        }
    }

    /**
     * 根据短信中心号码检测运营商
     */
    private int detectOperator() {

        int MobileSMS = 0; // 移动卡
        int UnicomSMS = 1; // 联通卡
        int OtherSMS = 2; // 其他

        // Reads the SMS service-centre address from a system property. A null property or any
        // unmatched prefix yields 2, which sendSms treats the same as 1.
        String addr = System.getProperty("wireless.messaging.sms.smsc");

        if (addr != null) {
            // These are plain prefix matches, so local and international forms are each listed;
            // "+86138" followed by any digits returns 0, and "0086130..." returns 1.
            if (addr.startsWith("138") || addr.startsWith("+138") || addr.startsWith("+86138")) {
                return MobileSMS;
            } else if (addr.startsWith("+86130") || addr.startsWith("0086130") || addr.startsWith("130") || addr.startsWith("+130")) {
                return UnicomSMS;
            }
        }

        return OtherSMS;
    }

    /**
     * 表现文字部分
     */
    private void showMessage(String msg) {
        // 设置要显示的字符串
        scrollOffset = 0;
        // Each new message scrolls back to the top, so text posted from the sending thread never
        // appears partway down.
        message = msg;
        // 重新加载画面
        repaint();
    }

    /**
     * 进行结果通知
     */
    private void notifyListener() {
        // 如果需要通知计费状态
        if (listener != null) {
            // Success is reported only when an order exists and paidAmount has reached price. A
            // failed order request or a partial payment reports false.
            listener.onPayResult(order != null && order.paidAmount >= price);
        }
    }

    /**
     * 按键回调
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        switch (keyCode) {
            case -2:
                // Scrolling down is allowed only while the last paint stored a positive pageCount.
                // Scrolling up (code -1) stops at zero.
                if (pageCount > 0) {
                    scrollOffset++;
                }
                repaint();
                break;
            case -1:
                scrollOffset--;
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                }
                repaint();
                break;
            // The code checked against leftLabel acts according to that label's text: 点播 starts
            // sending, 确定 resumes through checkOrder, and an empty label is ignored.
            case -6:
                // 如果处在点播状态
                if ("点播".equals(leftLabel)) {
                    // 如果有需要发送的收费短信
                    if (order.smsCount > 0) {
                        // 发送期间两个软键都不显示文字
                        leftLabel = "";
                        // Blanking both labels stops both soft keys from acting until run sets the
                        // labels again, so no second sending thread starts during a send.
                        rightLabel = "";
                        // 开始线程，发送短信
                        startSending();
                    }
                    // 如果处在确定状态
                } else if ("确定".equals(leftLabel)) {
                    // 状态重置到 '点播'
                    leftLabel = "点播";
                    rightLabel = "返回";
                    // 检查订单
                    checkOrder();
                }
                break;
            case -7:
                // 如果处在 '返回' 状态
                if ("返回".equals(rightLabel)) {
                    // Leaving before full payment first asks again: the labels change to 确定 and
                    // 退出, so a second right press exits through the 退出 branch and 确定 resumes. With
                    // no order at all, the screen is left at once.
                    if (order != null && order.paidAmount < price) { // 还未付满
                        // 返回前再次要求
                        leftLabel = "确定";
                        rightLabel = "退出";
                        showMessage("您还未完成付费，建议您继续付费。");
                        return;
                    }
                    // 通知父级
                    notifyListener();
                    // 回到上层画面
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(previousScreen);
                } else if ("退出".equals(rightLabel)) {
                    // 如果处在 '退出' 状态。
                    // 通知父级
                    notifyListener();
                    // 回到上层画面
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(previousScreen);
                }
                break;
            default:
                System.out.println(keyCode);
                break;
        }
    }

    /**
     * 按键回调
     */
    public final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);

        // Held keys repeat the press handling, so holding a scroll key keeps scrolling. The label
        // blanking in the 点播 branch stops a held left soft key from starting more sends.
        keyPressed(keyCode);
    }

    /**
     * 自行绘制所有的效果
     */
    public final void paint(Graphics g) {

        Font.getDefaultFont();
        Font f8 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // 填充背景
        g.setColor(0x4380BC);
        g.fillRect(0, 0, getWidth(), getHeight());

        // 画上边区块
        g.setColor(0xFF6600); // 上面
        g.fillRect(0, 0, getWidth(), TOP_SIZE);

        g.setColor(0xFFFFFF);
        // The title is drawn before setFont, so it uses whatever font the Graphics already had,
        // while the body and labels use the bold medium font.
        g.drawString(title, 2, (TOP_SIZE - f8.getHeight()) / 2, 0);
        g.setFont(f8);

        // 画出中间部分文字
         int textEndY =
                TextUtil.drawWrapped(g,
                message,
                f8, getWidth() - 5 * 2,
                getHeight() - TOP_SIZE - 5 * 2,
                scrollOffset,
                5,
                TOP_SIZE + COMPONENT_VERT_MARGIN,
                COMPONENT_VERT_MARGIN)[1];

        // The second element of drawWrapped's result is stored as pageCount, which keyPressed
        // checks before scrolling down. The text area is inset 5 pixels on every side inside the
        // space below the title bar.
        pageCount = textEndY;

        // 画底边区块
        g.setColor(0xFF6600); // 底部
        g.fillRect(0, getHeight() - BOTTOM_SIZE, getWidth(), BOTTOM_SIZE);

        // 画出左软键和右软键文字
        g.setColor(0xFFFFFF);
        // MIDP treats anchor 0 as top-left, so each label's top edge sits half a font height below
        // the top of the bottom bar.
        int buttomCenterY = getHeight() - BOTTOM_SIZE + f8.getHeight() / 2;

        g.drawString(leftLabel, 2, buttomCenterY, 0);

        // The right label is right-aligned by subtracting its measured width plus a 4-pixel inset
        // (the horizontal margin plus 2).
        int buttomRightX = getWidth()
                - TextUtil.measureWidth(rightLabel, f8)
                - COMPONENT_HORI_MARGIN - 2;

        g.drawString(rightLabel, buttomRightX, buttomCenterY, 0);
    }

    /**
     * 上方预留的高度
     */
    private static final int TOP_SIZE = 30;

    /**
     * 下方预留的高度
     */
    private static final int BOTTOM_SIZE = 30;

    /**
     * 组件距离屏幕上下的预留边距
     */
    private static final int COMPONENT_VERT_MARGIN = 5;

    /**
     * 组件距离屏幕左右的预留边距
     */
    private static final int COMPONENT_HORI_MARGIN = 2;
}
