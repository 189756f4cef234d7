/*
 * Because the ordinals are written out, only appending keeps existing values stable:
 * PHOTO_SIGNER_IDENTITY_CARD_FRONT is 0 and SOUND_SIGNER_OTHER is 5.
 */
package cn.org.bjca.anysign.android.R3.api;

/**
 * Kind of a piece of signer evidence; its ordinal is written into the datagram.
 */
public enum BioType {
	PHOTO_SIGNER_IDENTITY_CARD_FRONT,
	PHOTO_SIGNER_IDENTITY_CARD_BACK,
	VIDEO_SIGNER_ACTIVE,
	VIDEO_SIGNER_ACTIVE_OTHER,
	SOUND_SIGNER_RETELL,
	SOUND_SIGNER_OTHER
}
