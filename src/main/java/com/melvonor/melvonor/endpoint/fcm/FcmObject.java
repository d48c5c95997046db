/*
 * Models a messaging notification that arrives as JSON, with its payload entries and the answer
 * choices each entry holds; Gson fills it, and the instance is then passed around as a
 * Serializable. Every getter turns a missing value into a fixed default: false, an empty string,
 * -1 or an empty list. Callers therefore never see null, while equals, hashCode and toString still
 * work on the raw fields. Payload and Choices are nested the same way the JSON nests them, and
 * only their fields carry capitalized JSON key names.
 */
package com.melvonor.melvonor.endpoint.fcm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FcmObject implements Serializable {

    /**
     * Kept fixed so a serialized instance, such as one carried in an intent extra, still reads
     * back after changes that keep this value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list only through the no-argument constructor; the full constructor and
     * setPayload can still store null, which getPayload covers.
     */
    private List<Payload> payload = new ArrayList<>();
    /**
     * Boxed types let a key missing from the JSON stay null, which is distinct from a real false
     * or 0 until a getter applies its default.
     */
    private Integer id;
    private String type;
    private Boolean received;
    private Boolean read;
    private String response;
    private Boolean answered;
    private String dateReceived;

    public FcmObject() {
    }
    /**
     * Stores the given list reference itself, so later changes to that list show through this
     * object.
     */
    public FcmObject(List<Payload> payload, Integer id, String type, Boolean received, Boolean read, String response, Boolean answered, String dateReceived) {
        this.payload = payload;
        this.id = id;
        this.type = type;
        this.received = received;
        this.read = read;
        this.response = response;
        this.answered = answered;
        this.dateReceived = dateReceived;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FcmObject fcmObject = (FcmObject) o;
        // Compares raw fields, not getter results, so an object whose id is null is not equal to
        // one whose id is -1, even though getId returns -1 for both.
        return Objects.equals(payload, fcmObject.payload) &&
                Objects.equals(id, fcmObject.id) &&
                Objects.equals(type, fcmObject.type) &&
                Objects.equals(received, fcmObject.received) &&
                Objects.equals(read, fcmObject.read) &&
                Objects.equals(response, fcmObject.response) &&
                Objects.equals(answered, fcmObject.answered) &&
                Objects.equals(dateReceived, fcmObject.dateReceived);
    }

    /**
     * Same pattern in every getter here: null maps to a fixed default, so callers can test values
     * without null checks.
     */
    public Boolean getAnswered() {
        return (answered != null) ? answered : false;
    }

    public String getDateReceived() {
        return (dateReceived != null) ? dateReceived : "";
    }

    /**
     * -1 stands for "no id"; the listener service matches stored messages on this value and
     * derives the notification id from it.
     */
    public Integer getId() {
        return (id != null) ? id : -1;
    }

    public List<Payload> getPayload() {
        // A fresh empty list is returned when the field is null, so anything added to it is lost
        // rather than stored on the object.
        return (payload != null) ? payload : new ArrayList<>();
    }

    public Boolean getRead() {
        return (read != null) ? read : false;
    }

    public Boolean getReceived() {
        return (received != null) ? received : false;
    }

    public String getResponse() {
        return (response != null) ? response : "";
    }

    public String getType() {
        return (type != null) ? type : "";
    }

    @Override
    public int hashCode() {
        // Hashes the same eight raw fields that equals compares, so equal objects always hash
        // alike.
        return Objects.hash(payload, id, type, received, read, response, answered, dateReceived);
    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public void setDateReceived(String dateReceived) {
        this.dateReceived = dateReceived;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPayload(List<Payload> payload) {
        this.payload = payload;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setReceived(Boolean received) {
        this.received = received;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a missing value shows as null here instead of its getter default.
        return "FcmObject{" +
                "payload=" + payload +
                ", id=" + id +
                ", type='" + type + '\'' +
                ", received=" + received +
                ", read=" + read +
                ", response='" + response + '\'' +
                ", answered=" + answered +
                ", dateReceived='" + dateReceived + '\'' +
                '}';
    }

    /**
     * Payload has no no-argument constructor, so Gson allocates it without running a constructor;
     * the choices initializer then does not run, and any missing key stays null until a getter
     * supplies its default.
     */
    public static class Payload implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The capitalized names are the JSON keys Gson reads and writes, while the FcmObject
         * fields use their own names as keys.
         */
        @SerializedName("Lang")
        private String lang;
        @SerializedName("Title")
        private String title;
        @SerializedName("Content")
        private String content;
        @SerializedName("Choices")
        private List<Choices> choices = new ArrayList<>();

        public Payload(String lang, String title, String content, List<Choices> choices) {
            this.lang = lang;
            this.title = title;
            this.content = content;
            this.choices = choices;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Payload payload = (Payload) o;
            return Objects.equals(lang, payload.lang) &&
                    Objects.equals(title, payload.title) &&
                    Objects.equals(content, payload.content) &&
                    Objects.equals(choices, payload.choices);
        }

        public List<Choices> getChoices() {
            // Returns a fresh empty list when the field is null, so additions to it do not reach
            // the payload.
            return (choices != null) ? choices : new ArrayList<>();
        }

        public String getContent() {
            return (content != null) ? content : "";
        }

        public String getLang() {
            return (lang != null) ? lang : "";
        }

        public String getTitle() {
            return (title != null) ? title : "";
        }

        @Override
        public int hashCode() {
            return Objects.hash(lang, title, content, choices);
        }

        public void setChoices(List<Choices> choices) {
            this.choices = choices;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Payload{" +
                    "lang='" + lang + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", choices=" + choices +
                    '}';
        }

        /**
         * One selectable answer, read from the "ChoiceID" and "Text" JSON keys; like Payload, it
         * has no no-argument constructor.
         */
        public static class Choices implements Serializable {

            private static final long serialVersionUID = 1L;

            @SerializedName("ChoiceID")
            private Integer choiceId;
            @SerializedName("Text")
            private String text;

            public Choices(Integer choiceId, String text) {
                this.choiceId = choiceId;
                this.text = text;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Choices choices = (Choices) o;
                return Objects.equals(choiceId, choices.choiceId) &&
                        Objects.equals(text, choices.text);
            }

            public Integer getChoiceId() {
                // -1 marks a missing choice id, the same convention FcmObject.getId uses.
                return (choiceId != null) ? choiceId : -1;
            }

            public String getText() {
                return (text != null) ? text : "";
            }

            @Override
            public int hashCode() {
                return Objects.hash(choiceId, text);
            }

            public void setChoiceId(Integer choiceId) {
                this.choiceId = choiceId;
            }

            public void setText(String text) {
                this.text = text;
            }

            @Override
            public String toString() {
                return "Choices{" +
                        "choiceId=" + choiceId +
                        ", text='" + text + '\'' +
                        '}';
            }
        }
    }
}
