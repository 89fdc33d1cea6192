/*
 * Tests the encryptstring task. After it is registered in an initialized project and run through
 * perform, it must store the encrypted input in the named project property.
 */
package oracle.oer.crypto.ant;

import static org.junit.Assert.assertEquals;

import com.renrevik.crypto.StringCryptography;

import org.apache.tools.ant.Project;
import org.junit.Test;

public class StringEncrypterTaskTest {

	@Test
	public void encryptsInputStringIntoProperty() throws Exception {
		Project lProject = new Project();
		lProject.init();
		lProject.addTaskDefinition("encryptstring", StringEncrypterTask.class);
		// createTask links the task to the project, and the task needs that link to set the output
		// property.
		StringEncrypterTask lTask = (StringEncrypterTask) lProject.createTask("encryptstring");
		lTask.setInputString("hunter2");
		lTask.setOutputPropertyName("db.password");
		lTask.perform();
		assertEquals("hunter2", new StringCryptography().decrypt(lProject.getProperty("db.password")));
	}
}
