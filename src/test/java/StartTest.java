import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    static final String FORMS = "<Forms><Form><FormName>Household</FormName><FormIdentifier>7</FormIdentifier>"
            + "<Field><Title>Name</Title><Type>Data</Type><Code>q1</Code></Field></Form>"
            + "<Form><FormName>Water point</FormName><FormIdentifier>8</FormIdentifier>"
            + "<Field><Title>Depth</Title><Type>Numeric</Type><Code>q2</Code></Field></Form></Forms>";

    @Test
    public void storedFormsAreListed() throws Exception {
        Phone.card(FORMS);
        Phone.start();
        List list = (List) Phone.waitFor("Select a form to complete");
        assertEquals("Household|Water point|Get New Surveys|Send Saved Surveys|", Phone.entries(list));
    }
}
