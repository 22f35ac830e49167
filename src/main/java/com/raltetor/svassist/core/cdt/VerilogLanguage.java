package com.raltetor.svassist.core.cdt;

import com.raltetor.svassist.core.jni.EcProjectNative;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.runtime.IPath;

/**
 * Links the translation units of Verilog files to the engine's files.
 */
public class VerilogLanguage {

	/**
	 * @return the engine's tree node reference of the translation unit's file, or 0 if it has none
	 */
	public static long getTranslationUnitRefrence(ITranslationUnit tu) {
		IPath location = tu.getLocation();
		if (location == null)
			return 0;
		return EcProjectNative.getInstance().getFileTreeNodeRef(location.toOSString());
	}
}
