/*
 * Holds the server endpoint URLs as compile-time constants. Each is built by appending an api path
 * to HEAD, except ADDRESS_GET_WEB, which is written out in full over plain http. Paths under Other
 * cover SMS, login, account and shared lookups. Paths under Client cover merchant browsing,
 * favourites, booking and orders, and Merchant holds the region list.
 */
package cn.ralrizo.user.util;

public class HttpAddress {
   /**
    * Ends with a slash, so each appended path starts without one; a server change then means
    * editing this value and ADDRESS_GET_WEB.
    */
   public final static String HEAD="https://api.teahouse.example/";
   public final static String ADDRESS_GET_MSG=HEAD+"api/Other/GetMsgByPage";
   /**
    * Two separate SMS endpoints: one sends login codes, the other the parlor reservation code.
    */
   public final static String ADDRESS_SEND_LOGINCODE=HEAD+"api/Other/SendLoginSms";
   public final static String ADDRESS_SEND_ReserveCODE=HEAD+"api/Other/SendReserveParlorSms";
   public final static String ADDRESS_USER_LOGIN=HEAD+"api/Other/ClientLogin";
   public final static String ADDRESS_WX_LOGIN=HEAD+"api/Other/GetWxUserInfoWxCode";
   public final static String ADDRESS_GET_USER_INFO= HEAD+"api/Other/GetAccountInfo";
   public final static String ADDRESS_SET_USER_HEAD=HEAD+"api/Other/SetUserHeadImg";
   public final static String ADDRESS_ALTER_NAME=HEAD+"api/Client/EditNickName";
   public final static String ADDRESS_Share_Path=HEAD+"api/Client/GetMerchantSharePath";
   public final static String ADDRESS_GET_REGION= HEAD+"api/Other/GetRegionModel";
   /**
    * Not derived from HEAD and ending in a slash, so callers append the rest of the page path. It
    * does not follow HEAD when HEAD changes.
    */
   public final static String ADDRESS_GET_WEB="http://api.teahouse.example/Configure/RuleExplain/";
   public final static String ADDRESS_GET_REGION_LIST= HEAD+"api/Merchant/GetRegionList";
   public final static String ADDRESS_GET_MAP_SHOP= HEAD+"api/Client/GetIndexMerchantList";
   public final static String ADDRESS_SHOP_LIST= HEAD+"api/Client/GetMerchantList";
   public final static String ADDRESS_GET_SHOP_INFO= HEAD+"api/Client/GetMerchantInfo";
   public final static String ADDRESS_GET_SHOP_ACTIVITY= HEAD+"api/Client/GetActivityMerchantList";
   public final static String ADDRESS_GET_SHOP_PHOTO= HEAD+"api/Client/GetMerchantImgList";
   public final static String ADDRESS_GET_PAGE= HEAD+"api/Other/GetPageCon";
   public final static String ADDRESS_COLLECT_SHOP= HEAD+"api/Client/CollectMerchant";
   public final static String ADDRESS_GET_COLLECT_LIST= HEAD+"api/Client/GetCollectMerchantList";
   public final static String ADDRESS_GET_BAOJIAN_INFO= HEAD+"api/Client/GetParlorInfo";
   public final static String ADDRESS_RESERVE_BAOJIAN= HEAD+"api/Client/ReserveOrder";
   public final static String ADDRESS_ORDER_LIST= HEAD+"api/Client/GetOrderList";
   public final static String ADDRESS_CANCEL_ORDER= HEAD+"api/Client/CancelOrder";
   public final static String ADDRESS_DELETE_ORDER= HEAD+"api/Client/DelUserOrder";
   public final static String ADDRESS_Evaluate= HEAD+"api/Client/EvaluateMerchant";
   public final static String ADDRESS_ORDER_TI_REN= HEAD+"api/Client/ExcludeJoin";
   public final static String ADDRESS_ORDER_INFO= HEAD+"api/Client/GetOrderInfo";
   public final static String ADDRESS_GETORDER_INFO=HEAD+"api/Client/GetOrderDetailed";
   public final static String ADDRESS_GET_WX_SHARE=HEAD+"api/Client/GetSharePath";
}
