/*
 * Background thread that runs one recognition for a given point log and expected text, stores the
 * result string on its owner and signals the owner's signatureHandler; unlike
 * ValidatedRecognitionThread it makes no network check.
 */
package cn.org.bjca.anysign.core;

final class RecognitionThread extends Thread {

	private BJCAAnySignBjcaSingleInputApiNew owner;

	private final StringBuilder builder;
	
	private final String expectedText;
	
	RecognitionThread(BJCAAnySignBjcaSingleInputApiNew owner, StringBuilder builder, final String expectedText) {
		this.owner = owner;
		this.builder=builder;
		this.expectedText=expectedText;
	}
	
	/**
	 * distinguishResult is written before the message is sent, so the handler reading it sees this
	 * run's result.
	 */
	@Override
	public final void run() {

		/** 识别结果 */
		owner.distinguishResult = BJCAAnySignOCRObj.getSingleton().recognition(builder,expectedText);
		
		
		// Only "0" counts as a match. Every error code and the empty-input message send
		// MSG_DISTINGUISH_RESULT.
		if (owner.distinguishResult.equals("0")) {  
			owner.signatureHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_RECOGNIZE);
		}else{			
			owner.signatureHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_DISTINGUISH_RESULT);
		}

	}

	

}
