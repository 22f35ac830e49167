package com.raltetor.svassist.ide;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** The IDE tests, run inside the started IDE by IdeTestApplication. */
@RunWith(Suite.class)
@SuiteClasses({ StartTest.class, VerilogEditorTest.class, VerilogCompareTest.class,
        VhdlEditorTest.class, TemplateEditorTest.class, CommentCommandsTest.class, SaveAsTest.class,
        ContentAssistTest.class, DropTemplateTest.class, AddVariableTest.class,
        EngineCallbacksTest.class,
        FindReferencesTest.class, OutlineTest.class,
        PreferencePagesTest.class })
public class AllIdeTests {
}
