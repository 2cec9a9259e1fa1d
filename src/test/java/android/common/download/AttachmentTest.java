/*
 * Serialises two attachments with JsonWriter, parses the text back and compares their fields. It
 * also checks the MIME type given for an unknown extension.
 */
package android.common.download;

import static org.junit.Assert.assertEquals;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    @Test
    public void attachmentsSurviveSerialiseAndParse() {
        Attachment photo = new Attachment();
        photo.id = "f1";
        photo.mimeType = "image/png";
        photo.name = "lobby.png";
        // 3 << 30 is 3221225472, which is beyond the int range, so the size must survive as a
        // long.
        photo.size = 3L << 30;
        photo.width = 640;
        photo.height = 480;
        photo.address = "Science Park West Avenue";
        photo.latitude = 22.4263;
        photo.status = DownloadStatus.DOWNLOADED;
        Attachment voice = new Attachment();
        voice.id = "f2";
        voice.mimeType = Attachment.MimeTypeCollaborationAmr;
        // The voice note gets only an id, a MIME type and a duration; its other fields stay at
        // their defaults.
        voice.duration = 3000;
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        list.add(photo);
        list.add(voice);

        JsonWriter writer = new JsonWriter();
        Attachment.serialize(writer, list);
        ArrayList<Attachment> back = Attachment.deserialize(JsonUtility.parseJsonObject(writer.close()));

        assertEquals(2, back.size());
        Attachment p = back.get(0);
        assertEquals("f1", p.id);
        assertEquals("lobby.png", p.name);
        assertEquals(3L << 30, p.size);
        // type is never set on the objects sent, so the parsed ones must derive it from the MIME
        // type: IMAGE for image/png and RECORD for the collaboration AMR type.
        assertEquals(AttachmentType.IMAGE, p.type);
        assertEquals(640, p.width);
        assertEquals(480, p.height);
        assertEquals("Science Park West Avenue", p.address);
        assertEquals(22.4263, p.latitude, 1e-9);
        assertEquals(DownloadStatus.DOWNLOADED, p.status);
        Attachment v = back.get(1);
        assertEquals(AttachmentType.RECORD, v.type);
        // duration is compared as a float with zero tolerance, so 3000 must come back exactly.
        assertEquals(3000f, v.duration, 0f);
        // An extension the table does not know is expected to map to the generic binary type.
        assertEquals("application/octet-stream", AttachmentExtension.getMimeType("visit.hkstp"));
    }
}
