/**
 * On success, sets game state 4 and counts the payment; on failure, sets state 2.
 */
public final class PayCallback {
   public final void onPayResult(boolean success) {
      if(success) {
         System.out.println("callback-----支付成功");
         GameMain.setState((byte)4);
         Stats.increase(Stats.payCount, 1);
      } else {
         GameMain.setState((byte)2);
         System.out.println("callback-----未完成支付");
      }

   }
}
