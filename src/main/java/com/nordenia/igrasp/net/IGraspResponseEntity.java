package com.nordenia.igrasp.net;

/**
 * 服务器应答的结果。HttpsRequestUtils 把服务器返回的 JSON 转成本对象，
 * 网络不通或应答无法解析时也返回一个失败的对象，从不返回 null。
 * 字符串属性从不为 null（缺少时为 ""），整数属性缺少时为 0。
 */
public class IGraspResponseEntity {

	/**
	 * 结果标志。value() 大于等于 0 表示成功，小于 0 表示失败，
	 * 界面之间用 Intent 传递的 "Flag" 就是这个值。
	 */
	public enum FlagType {
		/** 成功 */
		Success(0),
		/** 服务器处理失败（error 中是原因） */
		Fail(-1),
		/** 网络不通、连接失败或应答无法读取 */
		NetError(-2);

		private final int value;

		FlagType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/** 服务器应答中的 flag 数值转为 FlagType：大于等于 0 为成功，-2 为网络错误，其余为失败 */
		public static FlagType fromValue(int value) {
			// Any non-negative code counts as success, e.g. 1 or 5. Only -2 maps to NetError;
			// every other negative, e.g. -3, maps to Fail.
			if (value >= 0) {
				return Success;
			} else if (value == NetError.value) {
				return NetError;
			}
			return Fail;
		}
	}

	private FlagType flag;
	private String error;
	private String resultValue;
	private Integer userStatus;
	private Integer sex;

	public IGraspResponseEntity(FlagType flag, String error) {
		this(flag, error, "", 0, 0);
	}

	public IGraspResponseEntity(FlagType flag, String error, String resultValue,
			Integer userStatus, Integer sex) {
		// A null flag becomes Fail, so getFlag() never returns null.
		this.flag = flag == null ? FlagType.Fail : flag;
		this.error = error == null ? "" : error;
		this.resultValue = resultValue == null ? "" : resultValue;
		// Null integers become 0, so getUserStatus() and getSex() never return null.
		this.userStatus = userStatus == null ? 0 : userStatus;
		this.sex = sex == null ? 0 : sex;
	}

	public FlagType getFlag() {
		return flag;
	}

	/** 提示信息；部分接口成功时在这里带回数据（用户信息 JSON、头像 Base64） */
	public String getError() {
		return error;
	}

	/** 返回值：登录时为 random 令牌，下载时为文件的 Base64 内容，取消息时为消息正文 */
	public String getResultValue() {
		return resultValue;
	}

	/** 用户同步状态（登录时返回，写入 config 的 SynStatus） */
	public Integer getUserStatus() {
		return userStatus;
	}

	/** 备份文件所属用户的性别，0 与其它值决定本地文件名后缀 */
	public Integer getSex() {
		return sex;
	}
}
