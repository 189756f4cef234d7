/*
 * Background thread that finishes the owner's point log with an end marker, checks for a network,
 * and recognises the log against the signature object's signName. It reports the outcome to the
 * owner's progressHandler as MSG_RECOGNIZE, MSG_DISTINGUISH_RESULT or MSG_NO_NETWORK.
 */
package cn.org.bjca.anysign.core;

final class ValidatedRecognitionThread extends Thread {

	private BJCAAnySignBjcaSingleInputApiNew owner;

	ValidatedRecognitionThread(BJCAAnySignBjcaSingleInputApiNew owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Locks only this thread object, so it excludes no other thread unless that thread
		// synchronises on the same instance.
		synchronized (this) {

			StringBuilder builder = owner.signatureView.getPointLog();

			String strX = "-1";

			String strY = "-1";

			String strT = "-1";

			// Appends the marker -1,0,-1,-1 in place to the builder getPointLog returned, before
			// the log is checked and sent.
			builder.append(strX);

			builder.append(",");

			builder.append("0");

			builder.append(",");

			builder.append(strY);

			builder.append(",");

			builder.append(strT);

			if (builder.length() < 10) {

				/** 识别失败 */
				owner.progressHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_DISTINGUISH_RESULT);

				return;

			}

			// Recognition needs the network. When no network is connected, MSG_NO_NETWORK is sent
			// and no request is made.
			if (BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(owner.context)) {

				/** 识别结果 */
				owner.distinguishResult = BJCAAnySignOCRObj.getSingleton().recognition(builder, owner.signatureObj.signName);

				// Same result test as RecognitionThread, but the messages go to progressHandler.
				if (owner.distinguishResult.equals("0")) {

					owner.progressHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_RECOGNIZE);

				} else {

					owner.progressHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_DISTINGUISH_RESULT);

				}

			} else {

				/** 网络异常 */
				owner.progressHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_NO_NETWORK);

			}

		}

	}

}
