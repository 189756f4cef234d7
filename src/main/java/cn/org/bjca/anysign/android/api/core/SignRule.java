/*
 * Describes where a signature is placed in a document: by keyword, by an explicit rectangle, or by
 * a rule id configured on the server. getInstance fixes the rule type and its wire code. Each
 * setter then accepts a value only when it matches that type and passes validation; otherwise it
 * drops the value silently or with a log line. The nested KWRule and XYZRule hold the parameters
 * of the two client-side kinds, and convertXYZRuleUnits derives the rectangle's lower-right corner
 * from a pixel size.
 */
package cn.org.bjca.anysign.android.api.core;

import android.util.Log;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 签名规则配置
 */

public class SignRule  implements Serializable{

	private static final long serialVersionUID = -977463391317413602L;
	
	public static enum SignRuleType implements Serializable{
		
		TYPE_KEY_WORD ,
		TYPE_XYZ ,
		TYPE_USE_SERVER_SIDE_CONFIG
		
	}//结束 SignRuleType
	
	protected SignRuleType mSignRuleType ;
	
	/*
	 * 规则类型：0=表示使用关键字确定签名位置，1=表示使用xyz坐标确定签名位置，2=表示使用服务端配置的规则
	 */
	@Expose
	protected String RuleType ;
	/*
	 * 由服务端统一配置一个规则的ID，客户端传这个ID值
	 */
	@Expose
	protected String Tid ;
	@Expose
	protected KWRule 	KWRule_2;
	@Expose
	protected XYZRule XYZRule;
	
	/*
	 * 创建 SignRule 对象
	 */
	public static SignRule getInstance(SignRuleType type){
		
		SignRule msoSignRule = new SignRule();
		msoSignRule.mSignRuleType = type;
		// The enum maps to RuleType codes 0, 1 and 2 in declaration order.
		switch (type) {
			
		case TYPE_KEY_WORD:
			msoSignRule.RuleType = "0";
			break;
		case TYPE_XYZ:
			msoSignRule.RuleType = "1";
			break;
		case TYPE_USE_SERVER_SIDE_CONFIG:
			msoSignRule.RuleType = "2";
			break;


			default:
				break;
		}
		
		return msoSignRule;
	
	}
	
	public void setXYZRule(XYZRule  XYZRule){
		
		// A rule of the wrong kind is ignored without a log, so the instance must have been
		// created with TYPE_XYZ.
		if(SignRuleType.TYPE_XYZ != mSignRuleType){
			return ;
		}
		
		if(null == XYZRule){ return ; }
		
		if(XYZRule.Bottom<0 || XYZRule.Left<0 || XYZRule.Top<0 || XYZRule.Right<0){
			
			Log.e("SignRule","the rule parameter can not be negative. ");
			return ;
		}
		
		// Top must be at least Bottom and Right at least Left, matching setSize, which places
		// Bottom below Top: Left 10, Top 200, Right 160, Bottom 80 is stored, while Top 80 with
		// Bottom 200 is rejected.
		if((XYZRule.Top<XYZRule.Bottom) || (XYZRule.Right<XYZRule.Left)){
			
			Log.e("SignRule","rule.Top < rule.Bottom or rule.Right < rule.Left");
			return ;
			
		}
		
		this.XYZRule = XYZRule;
		
	}
	
	public void setKWRule( KWRule KWRule ){
		
		if(SignRuleType.TYPE_KEY_WORD != mSignRuleType){
			return ;
		}
		
		// A null rule or a null or empty keyword is dropped, keeping any earlier keyword rule.
		if((null == KWRule) || (KWRule.KW  == null ) 
				|| KWRule.KW.length() == 0){
			return ;
		}
		this.KWRule_2 = KWRule ;
		
	}

	public void setServerConfigRule(String TidString){
		// The id is stored only for TYPE_USE_SERVER_SIDE_CONFIG and only when it is non-empty.
		if(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG != mSignRuleType){
			return ;
		}
		
		if(null == TidString || TidString.length()==0){
			return ;
		}
		
		this.Tid = TidString ;
	}

	/*
	 * 按Unit将以像素为单位的宽高换算为dp或pt，并据此设置右下角坐标
	 */
	protected  void convertXYZRuleUnits(ConfigManager configurationManager, int w ,int h){
		
		// w and h are pixel sizes, converted by the ConfigManager method for the rule's unit and
		// laid out from the top-left corner: Left 10, Top 200 with a converted 150 by 120 gives
		// Right 160 and Bottom 80.
		XYZRule rule = XYZRule;
		if(SignRuleType.TYPE_XYZ != mSignRuleType){ return ; }
		
		if(null == rule){  return ; }
		
		// A Unit other than dp or pt, possible because the field is public, leaves the corners as
		// they were.
		if("dp".equals(rule.Unit)){
			
			rule.setSize(configurationManager.pixelToDp(w), configurationManager.pixelToDp(h));
			
		}else if("pt".equals(rule.Unit)){
			
			rule.setSize(configurationManager.pixelToPt(w), configurationManager.pixelToPt(h));
		}
	}

	public KWRule getKWRule(){
		return this.KWRule_2;
	}
	
	public XYZRule getXYZRule(){
		return this.XYZRule;
	}

	public SignRuleType getmSignRuleType(){
		return this.mSignRuleType;
	}
	
	public String getTid() {
		return Tid;
	}
	 
	/*******************************************************************************/
	
	
	public static class KWRule implements Serializable{
		
		private static final long serialVersionUID = -1031136544507814433L;
		
		public static enum SigAlignMethod{
			
			overlap,
			below_keyword,
			to_right_of_keyword,
			at_right_bottom_corner_of_keyword
			
		}
		
			@Expose
			public String  KW;   //关键字
			@Expose
			public int     KWPos;     //关键字的方位，重叠、下方等
			@Expose
			public int     KWIndex;   //相同关键字时找第几个，从1开始，小于等于0时按1处理
			@Expose
		    public int     YOffset = 0;  //Y方向的偏移量
			@Expose
			public int     KWOffset = 0;//相对关键字的偏移
			@Expose
			public int     XOffset = 0;  //X方向的偏移量
			@Expose
			public int     Pageno = 1; //关键处于第几页,不传默认第一页(1就代表第一页，依次递增)
			
			/*
			 * 构造器初始化对象 KWRule
			 *
			 * @param: keyword  关键字
			 *         方位(重叠、下方等)
			 *         相对关键字的偏移量
			 *         第几页(1就代表第一页，依次递增)
			 *         第几个关键字(从1开始)
			 *
			 */
			public KWRule(String keyword ,SigAlignMethod KWPos ,int KWOffset,int Pageno, int KWIndex){
				
				this.KW = keyword;
				this.KWOffset = KWOffset;
				this.Pageno = Pageno;
				this.KWIndex = KWIndex;
				
				// The alignment enum is stored as 1 to 4 in declaration order, overlap being 1 and
				// at_right_bottom_corner_of_keyword 4.
				switch (KWPos) {
				case  overlap:
					this.KWPos = 1;
					
					break;
				case below_keyword:
					this.KWPos = 2;
					
					break;
				case to_right_of_keyword:
					this.KWPos = 3;
					
					break;
				case at_right_bottom_corner_of_keyword:
					this.KWPos = 4;
					
					break;

				default:
					break;
				}
				
				// A KWIndex of 0 or below becomes 1; for example -3 is stored as 1.
				if(KWIndex<=0){
					
					this.KWIndex = 1;
				}
				
			}
			
			
			/*
			 * 构造器初始化对象 KWRule
			 *
			 * @param: keyword  关键字
			 *         X方向的偏移量
			 *         Y方向的偏移量
			 *         第几页(1就代表第一页，依次递增)
			 *         第几个关键字(从1开始)
			 *
			 */
			public KWRule(String keyword ,int XOffset,int YOffset ,int Pageno ,int KWIndex){
				
				// This form sets X and Y offsets instead of an alignment, so KWPos and KWOffset
				// both stay 0.
				this.KW = keyword;
				this.XOffset = XOffset;
				this.YOffset = YOffset;
				this.Pageno = Pageno;
				this.KWIndex = KWIndex;
				
				if(KWIndex<=0){
					
					this.KWIndex = 1;
				}
			}
			
			
	}//结束 KWRule 
	
	/**********************************************************************************/
	
	public static class XYZRule implements Serializable{
		
		private static final long serialVersionUID = -6903920405450598857L;
		
		/*
		 * 相对pdf页面签名框（图片）左上坐标的x值; y值
		 */
		@Expose
		public float Left = 0;
		@Expose
		public float Top  = 0;
		/*
		 * 相对pdf页面签名框（图片）右下坐标的x值; y值
		 *
		 */
		@Expose
		public float Right = 0;
		@Expose
		public float Bottom  = 0;
		/*
		 * 本次签章操作生成的PDF存在指定页,不传默认第一页(1就代表第一页，依次递增)
		 */
		@Expose
		public int Pageno = 1;
		@Expose
		public String Unit = "dp"; // 默认值

		/*
		 * 构造器初始化对象 XYZRule
		 *
		 * @param: X坐标左上角
		 *         Y坐标左上角
		 *         X坐标右下角
		 *         Y坐标右下角
		 *         第几页(1就代表第一页，依次递增)
		 *         单位(dp或pt，其它值时保持默认dp)
		 *
		 */
		public XYZRule(float X_Left,float Y_Top ,float X_Right ,float Y_Bottom,int Pageno,
					   String Unit){
			
			this.Left   = X_Left;
			this.Top    = Y_Top;
			this.Right  = X_Right;
			this.Bottom = Y_Bottom;
			this.Pageno = Pageno;
			// Any other unit string, including null, keeps the default dp.
			if("dp".equals(Unit) || "pt".equals(Unit)){

				this.Unit = Unit;
			}
		}
		
		/**
		 * Right becomes Left plus the width and Bottom becomes Top minus the height, so Bottom
		 * lies below Top; Left and Top must already be set.
		 */
		protected final void setSize(int w ,int h ){
			this.Right = this.Left + w;
			this.Bottom = this.Top - h;
		}

		
	}//结束 XYZRule
	 
}//结束 SignRule
