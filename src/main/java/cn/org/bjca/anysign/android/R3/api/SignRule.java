/*
 * Describes where a signature goes in a PDF, using one of three strategies chosen once through
 * getInstance: keyword search, explicit coordinates, or a task number configured on the server.
 * getInstance stores the chosen type and its code in RuleType. Each setter accepts its data only
 * when the type matches, otherwise it throws IllegalStateException, and it rejects invalid data
 * with IllegalArgumentException. The nested KWRule and XYZRule carry the keyword and coordinate
 * details, and applyUnitConversion resizes an XYZ rule from pixel width and height into its dp or
 * pt unit.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 签名域/PDF签名域设定。
 */
public class SignRule implements Serializable{ 
	private static final long serialVersionUID = -977463391317413602L;
	@Expose protected String RuleType;
	protected SignRuleType mSignRuleType;
	@Expose protected XYZRule XYZRule;//可选 
	@Expose protected String Tid;//使用服务器端配置的任务号
	@Expose protected KWRule kwRule;//签名域定位规则，可选

	/**
	 * 应该使用的签名域规则类型。
	 *
	 */
	public enum SignRuleType implements Serializable{
		/**
		 * 按关键字定位签名域;应与KWRule类配合使用。
		 */
		TYPE_KEY_WORD,
		/**
		 * 签名域的坐标被明确指定，应和XYZRule类配合使用。
		 */
		TYPE_XYZ,
		/**
		 * 使用服务器端配置，应与setServerConfigRule配合使用。
		 */
		TYPE_USE_SERVER_SIDE_CONFIG,
	}
	
	/**
	 * Private, so instances come only from getInstance, which always records the rule type.
	 */
	private SignRule(){}
	
	public static SignRule getInstance(SignRuleType signRuleType){
		SignRule rule = new SignRule();
		rule.mSignRuleType = signRuleType;
		// Codes written to RuleType are keyword 0, XYZ 1 and server config 2; a null type makes
		// this switch throw NullPointerException.
		switch(signRuleType){
			case TYPE_KEY_WORD:rule.RuleType = "0";break;
			case TYPE_XYZ:rule.RuleType = "1";break;
			case TYPE_USE_SERVER_SIDE_CONFIG:rule.RuleType = "2";break;
			default:break;
		}
		return rule;
	}
	
	/**
	 * 
	 * @param xyzRule 各值必须非负，且Top必须大于等于Bottom，Right必须大于等于Left。
	 */
	public void setXYZRule(XYZRule xyzRule) throws IllegalStateException, IllegalArgumentException{
		if(SignRuleType.TYPE_XYZ == mSignRuleType){
			if(null != xyzRule){
				// Equal edges pass: Left 10, Right 10, Top 50, Bottom 50 is accepted, but Top 40
				// with Bottom 50 is rejected, so Top must be the larger y value.
				if( (xyzRule.Bottom < 0) ||
					(xyzRule.Left < 0) ||
					(xyzRule.Top < 0) ||
					(xyzRule.Right < 0) ||
					(xyzRule.Top < xyzRule.Bottom) ||
					(xyzRule.Right < xyzRule.Left	))
					throw new IllegalArgumentException("XYZRule's Bottom, Right, Left, Top should be positive and Top >= Bottom, Right >= Left");
				else
					XYZRule = xyzRule;
			}else{
				throw new IllegalArgumentException("parameter XYZRule could not be null.");
			}
		}else{
			throw new IllegalStateException("SignRuleType mis-match, only TYPE_XYZ is permitted. See if getInstance(SignRuleType) is correctly called.");
		}
	}
	
	/**
	 * 签名域定位规则，可选！
	 * 
	 * @param kwRule
	 */
	public void setKWRule(KWRule kwRule) throws IllegalStateException, IllegalArgumentException{
		if(SignRuleType.TYPE_KEY_WORD == mSignRuleType){
			// Only the keyword is checked, and it must be non-empty; the other KWRule fields are
			// taken as given.
			if((null != kwRule && null != kwRule.KW && kwRule.KW.length() != 0))
				this.kwRule = kwRule;
			else
				throw new IllegalArgumentException("parameter KWRule could not be null and KWRule's KW field could not be null or empty, see KWRule's construsor.");
		}else{
			throw new IllegalStateException("SignRuleType mis-match, only TYPE_KEY_WORD is permitted. See if getInstance(SignRuleType) is correctly called.");
		}
	}
	
	public void setServerConfigRule(String taskId) throws IllegalStateException, IllegalArgumentException{
		if(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG == mSignRuleType){
			if(null != taskId && taskId.length() != 0 ){
				Tid = taskId;
			}else{
				throw new IllegalArgumentException("parameter rule could not be null or empty.");
			}
		}else{
			throw new IllegalStateException("SignRuleType mis-match, only TYPE_USE_SERVER_SIDE_CONFIG is permitted. See if getInstance(SignRuleType) is correctly called.");
		}
	}
	
	public String getServerConfigRule(){
		return Tid;
	}
	
	public XYZRule getXYZRule() {
		return XYZRule;
	}
	
	public KWRule getKWRule() {
		return kwRule;
	}
	
	public SignRuleType getSignRuleType(){
		return mSignRuleType;
	}
	
	/**
	 * Changes only an XYZ rule whose coordinates are set. The manager converts the pixel sizes
	 * into the rule's unit, and setSize keeps Left and Top fixed, so for a pt rule a width of 200
	 * px becomes manager.pixelToPt(200) added to Left. Any unit other than dp or pt leaves the
	 * rule untouched.
	 */
	protected final void applyUnitConversion(ConfigManager manager, int widthPx, int heightPx){
		XYZRule rule = XYZRule;
		if(SignRuleType.TYPE_XYZ == mSignRuleType && null != rule){
			//unit conversion
			if("dp".equals(rule.Unit)){//由像素转dp
				rule.setSize(manager.pixelToDp(widthPx),
						manager.pixelToDp(heightPx));
				return;
			}
			
			if("pt".equals(rule.Unit)){//由像素转点
				rule.setSize(manager.pixelToPt(widthPx),
						manager.pixelToPt(heightPx));
				return;
			}
			
			//else use pixel
		}
	}
	
	public static class KWRule implements Serializable{
		private static final long serialVersionUID = -1031136544507814433L;
		/**
		 * 签名域定位规则
		 * KW				关键字
		 * KWPos			定位方式：1-覆盖关键字;2-关键字下方;3-关键字右侧;4-关键字右下角
		 * KWOffset			签名偏移
		 * Pageno			印章放置的页
		 * KWIndex			第几个出现的关键字
		 **/
		@Expose public String KW ;
		/**
		 * Holds the code set from SigAlignMethod: overlap 1, below 2, right 3, right-bottom corner
		 * 4; the constructor that takes X and Y offsets leaves it at 0.
		 */
		@Expose public int KWPos;
		@Expose public int KWOffset = 0;
		@Expose public int Pageno = 1;
		/**
		 * 第几个出现的关键字（如KWIndex：2 表示第二次出现的地方）
		 */
		@Expose public int KWIndex = 1;
		@Expose public int XOffset = 0;
		@Expose public int YOffset = 0;
		
		
		public enum SigAlignMethod{
			overlap,
			below_keyword,
			to_right_of_keyword,
			at_right_bottom_corner_of_keyword
		}
		
		@Deprecated
		public KWRule(String kw, SigAlignMethod pos, int offset){
			KW = kw;
			switch(pos){
			case overlap:
				KWPos = 1;break;
			case at_right_bottom_corner_of_keyword:
				KWPos = 4;break;
			case to_right_of_keyword:
				KWPos = 3;break;
			case below_keyword:
				KWPos = 2;break;
			default:break;
			}
			// A negative offset is dropped, keeping 0.
			if(offset >= 0)KWOffset = offset;
			Pageno = 1;
			KWIndex = 1;
		}
		
		/**
		 * 
		 * @param pageno	0与1意义相同。
		 */
		@Deprecated
		public KWRule(String kw, SigAlignMethod pos, int offset, int pageno){
			KW = kw;
			switch(pos){
			case overlap:
				KWPos = 1;break;
			case at_right_bottom_corner_of_keyword:
				KWPos = 4;break;
			case to_right_of_keyword:
				KWPos = 3;break;
			case below_keyword:
				KWPos = 2;break;
			default:break;
			}
			if(offset >= 0)KWOffset = offset;
			Pageno = (pageno == 0) ? 1 : pageno;
			KWIndex = 1;
		}
		
		public KWRule(String kw, SigAlignMethod pos, int offset, int pageno, int kwIndex){
			// Delegates to the three-argument constructor, then overrides page and index: pageno 0
			// becomes 1 while negative values pass through, and a negative kwIndex keeps the
			// default 1.
			this(kw, pos, offset);
			Pageno = (pageno == 0) ? 1 : pageno;
			if(kwIndex == 0){KWIndex = 1;}else if(kwIndex > 0){KWIndex = kwIndex;}
		}

		/**
		 * @param pageno	0与1意义相同。
		 */
		public KWRule(String kw, int offsetX, int offsetY, int pageno, int kwIndex){
			// Places the signature by X and Y offsets instead of SigAlignMethod, so KWPos and
			// KWOffset stay 0.
			KW = kw;
			XOffset = offsetX;
			YOffset = offsetY;
			Pageno = (pageno == 0) ? 1 : pageno;
			if(kwIndex == 0){KWIndex = 1;}else if(kwIndex > 0){KWIndex = kwIndex;}
		}
	}
	
	public static class XYZRule implements Serializable{
		private static final long serialVersionUID = -6903920405450598857L;
		/**
		 * Left		签名域的左边位置坐标
		 * Top		签名域的上边位置坐标
		 * Right		签名域的右边位置坐标
		 * Bottom	签名域的下边位置坐标
		 * Pageno	印章放置的页
		 * Unit		坐标单位
		 **/
		@Expose public float Left = 0;
		@Expose public float Top = 0;
		@Expose public float Right = 0;
		@Expose public float Bottom = 0;
		@Expose public int Pageno = 1;
		/**
		 * 坐标单位，支持"dp"与"pt"。
		 */
		@Expose public String Unit = "dp";
		
		/**
		 * 签名域规则
		 * @param pageIndex 签名页序号。
		 * @param unit		坐标单位，只接受"dp"或"pt"，其他值保持默认的"dp"。
		 */
		public XYZRule(float left, float top, float right, float bottom, int pageIndex, String unit){
			Left = left;
			Top = top;
			Right = right;
			Bottom = bottom;
			Pageno = pageIndex;
			// Any other unit, including null, keeps the default dp.
			if("dp".equals(unit) || "pt".equals(unit)){
				Unit = unit;
			}
		}
		
		@Deprecated
		public XYZRule(float left, float top, float right, float bottom, int pageIndex){
			Left = left;
			Top = top;
			Right = right;
			Bottom = bottom;
			Pageno = pageIndex;
		}
		/**
		 * @param pageIndex 签名页序号。
		 */
		public final void set(float left, float top, float right, float bottom, int pageIndex){
			Left = left;
			Top = top;
			Right = right;
			Bottom = bottom;
			Pageno = pageIndex;
		}
		protected final void setSize(int width, int height){
			// Bottom lies below Top by the height, matching setXYZRule's Top >= Bottom rule: Left
			// 100 and Top 700 with a size of 200 by 50 give Right 300 and Bottom 650.
			Right = Left + width;
			Bottom = Top - height;
		}
	}
}
