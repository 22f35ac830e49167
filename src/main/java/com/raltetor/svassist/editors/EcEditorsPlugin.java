package com.raltetor.svassist.editors;

import com.raltetor.svassist.common.TemplateEditorUtility;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.editors.templates.SVTemplateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.internal.corext.template.c.CodeTemplateContextType;
import org.eclipse.cdt.internal.corext.template.c.FileTemplateContextType;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.osgi.framework.BundleContext;

public class EcEditorsPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID;

    public static final String CONTENT_OUT_LINE_PAGE_ID;

    private static final String contentOutlineSuffix;

    private static EcEditorsPlugin plugin;
    private TemplateStore codeTemplateStore;
    private ContextTypeRegistry codeTemplateContextRegistry;

    private static final String[] strings;

    static {
        final String[] strs = new String[19];
        int i = 0;
        // two encoded blocks of length-prefixed chunks, each with its own key
        String chars = ""; //$NON-NLS-1$
        int count = chars.length();
        char c = '\u000e';
        int key = 127;
        boolean secondBlock = false;

        for (int j = -1;;) {
            if (count == 0) { Arrays.fill(strs, i, strs.length, ""); break; }
            ++j;
            final String value = decodeString(key, decodeChars(chars.substring(j, j + c)));

            strs[i++] = value;
            j += c;
            if (j < count) {
                c = chars.charAt(j);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            chars = ""; //$NON-NLS-1$
            count = chars.length();
            c = '\f';
            key = 113;
            j = -1;
        }

        strings = strs;
        CONTENT_OUT_LINE_PAGE_ID = strings[3];
        contentOutlineSuffix = strings[4];
        PLUGIN_ID = strings[7];
    }

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

        initPreferenceDefaults();
        EcEditorsFactory.initEditorFactory();
        removeUnwantedAnnotationPreferences();
        TemplateEditorUtility.registerSVTemplateUtilsInstance(SVTemplateUtil.getInstance());
    }

    private void removeUnwantedAnnotationPreferences() {
        // annotation preferences whose label is in this list get removed
        final String[] unwantedLabels = {
                strings[2],
                strings[13],
                strings[16],
                strings[6],
                strings[18],
                strings[1],
                strings[14],
                strings[11],
                strings[17],
                strings[0],
                strings[10],
                strings[12],
        };

        final List<String> unwantedLabelsList = Arrays
                .asList(unwantedLabels);
        final String[] ecAnnotationLabels = EcEditorUtils.getAnnotationLabels();
        final List<AnnotationPreference> removalList = new ArrayList<AnnotationPreference>();
        final MarkerAnnotationPreferences markerAnnotationPreferences = EditorsPlugin.getDefault()
                .getMarkerAnnotationPreferences();
        final List<?> annotationList = markerAnnotationPreferences.getAnnotationPreferences();

        // collect marker annotations whose label is in the unwantedLabels array;
        // when labels are set, the first element, if there is one, is fetched without a hasNext() check
        boolean checkNext = ecAnnotationLabels == null || annotationList.isEmpty();
        for (final Iterator<?> iterator = annotationList.iterator();;) {
            if (checkNext && !iterator.hasNext()) {
                break;
            }
            final AnnotationPreference annotationPreference = (AnnotationPreference) iterator
                    .next();
            final String currentAnnotationLabelString = annotationPreference
                    .getPreferenceLabel();
            if (unwantedLabelsList.contains(currentAnnotationLabelString)) {
                removalList.add(annotationPreference);
            }
            checkNext = true;
        }

        // remove unwanted marker annotations
        checkNext = ecAnnotationLabels == null || removalList.isEmpty();
        for (final Iterator<?> iterator = removalList.iterator();;) {
            if (checkNext && !iterator.hasNext()) {
                break;
            }
            final AnnotationPreference annotationPreference = (AnnotationPreference) iterator
                    .next();
            annotationList.remove(annotationPreference);
            checkNext = true;
        }
    }

    /*
     * Initialize preference defaults
     */
    private static void initPreferenceDefaults() {
        final IPreferenceStore store = EditorsPlugin.getDefault()
                .getPreferenceStore();
        store.setDefault(strings[9], true);
        store.setDefault(strings[8], true);
        store.setDefault(strings[15], 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static EcEditorsPlugin getDefault() {
        return plugin;
    }

    public TemplateStore getCodeTemplateStore() {
        if (codeTemplateStore == null) {
            final IPreferenceStore store = getPreferenceStore();
            codeTemplateStore = new ContributionTemplateStore(
                    getCodeTemplateContextRegistry(), store, strings[5]);
            try {
                codeTemplateStore.load();
            } catch (IOException e) {
                EcLog.exception(e);
            }
            codeTemplateStore.startListeningForPreferenceChanges();
        }
        return codeTemplateStore;
    }

    public ContextTypeRegistry getCodeTemplateContextRegistry() {
        if (codeTemplateContextRegistry == null) {
            codeTemplateContextRegistry = new ContributionContextTypeRegistry();
            CodeTemplateContextType.registerContextTypes(codeTemplateContextRegistry);
            FileTemplateContextType.registerContextTypes(codeTemplateContextRegistry);
        }

        return codeTemplateContextRegistry;
    }

    private static char[] decodeChars(final String param) {
        char local[] = param.toCharArray();
        if (local.length < 2)
            local[0] ^= 34;
        return local;
    }

    private static String decodeString(final int header,
            final char[] local5) {
        for (int local4 = local5.length, i = 0; local4 > i; i++)
            local5[i] ^= header ^ ((i % 7) == 0 ? 113 : (i % 7) == 1 ? 10
                    : (i % 7) == 2 ? 12 : (i % 7) == 3 ? 106
                            : (i % 7) == 4 ? 53 : (i % 7) == 5 ? 68 : 34);
        return new String(local5).intern();
    }

}
