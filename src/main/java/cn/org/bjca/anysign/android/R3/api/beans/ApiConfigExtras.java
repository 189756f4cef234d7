package cn.org.bjca.anysign.android.R3.api.beans;

/**
 * Plain holder of per-call extras; unset strings stay null and flags stays zero.
 */
public class ApiConfigExtras {
	//业务流水号
	public String woNo;
	//不一致阻断功能
	public String woHash;
	//渠道号
	public String channel;
	//长信道标志
	public int flags;
}
