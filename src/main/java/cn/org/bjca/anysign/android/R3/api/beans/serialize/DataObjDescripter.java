/*
 * Maps between integer type codes and the data object classes, so a type can be stored as a number
 * and resolved back; the two methods are inverses for the six known classes.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.android.R3.api.BatchSignatureObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.Template;

/**
 * description to class map
 */
public class DataObjDescripter {
	
	public static final int CLASS_DATA_OBJ = 0;
	public static final int CLASS_MEDIA_OBJ = 1;
	public static final int CLASS_PHOTO_OBJ = 2;
	public static final int CLASS_TEMPLATE_OBJ = 3;
	public static final int CLASS_SIGNATURE_OBJ = 4;
	public static final int CLASS_BATCH_SIG_OBJ = 5;
	public static final int CLASS_UNKNOWN = -1;
	
	public static final Class<?> getClassFromDescription(int description)
	{
		// Any code outside 0 to 5, including CLASS_UNKNOWN, falls through the switch and yields
		// null, so callers must null-check the class before using it.
		switch(description)
		{
		case CLASS_DATA_OBJ:
			return DataObj.class;
		case CLASS_MEDIA_OBJ:
			return MediaObj.class;
		case CLASS_PHOTO_OBJ:
			return PhotoObj.class;
		case CLASS_TEMPLATE_OBJ:
			return Template.class;
		case CLASS_SIGNATURE_OBJ:
			return SignatureObj.class;
		case CLASS_BATCH_SIG_OBJ:
			return BatchSignatureObj.class;
		}
		return null;
	}

	public static final int getDescriptionFromClass(Class<?> clazz) {
		if (clazz == null)
			return CLASS_UNKNOWN;
		// Matching uses ==, so only the exact class counts and a subclass of SignatureObj returns
		// CLASS_UNKNOWN. For example, PhotoObj.class gives 2, and getClassFromDescription(2) gives
		// PhotoObj.class back.
		if (clazz == Template.class)
			return CLASS_TEMPLATE_OBJ;
		else if (clazz == SignatureObj.class)
			return CLASS_SIGNATURE_OBJ;
		else if (clazz == PhotoObj.class)
			return CLASS_PHOTO_OBJ;
		else if (clazz == MediaObj.class)
			return CLASS_MEDIA_OBJ;
		else if (clazz == DataObj.class)
			return CLASS_DATA_OBJ;
		else if (clazz == BatchSignatureObj.class)
			return CLASS_BATCH_SIG_OBJ;
		return CLASS_UNKNOWN;
	}
}
