package com.calteMex.ntvuganda.nreport;

/**
 * Editor of a citizen report written from a template: the same editor as {@link CustomStory},
 * storing new reports as type "Template".
 */
public class TemplateStory extends CustomStory {

    @Override
    protected String getStoryType() {
        return "Template";
    }
}
