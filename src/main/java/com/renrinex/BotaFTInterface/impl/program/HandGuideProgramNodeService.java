/*
 * Registers the hand-guiding node with the URCap Swing node service interface under the id
 * botaHandGuideNode. The host calls createView to build the view, then createNode, which passes
 * that view and the node's data model to a new HandGuideProgramNodeContribution.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class HandGuideProgramNodeService implements SwingProgramNodeService<HandGuideProgramNodeContribution, HandGuideProgramNodeView> {
    @Override
    public String getId() {
        return "botaHandGuideNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // No children may be nested under this node, unlike the compensation node.
        configuration.setChildrenAllowed(false);
    }

    @Override
    public String getTitle(Locale locale) {
        return "FTS: Hand-Guiding";
    }

    @Override
    public HandGuideProgramNodeView createView(ViewAPIProvider apiProvider) {
        return new HandGuideProgramNodeView(apiProvider);
    }

    @Override
    public HandGuideProgramNodeContribution createNode (ProgramAPIProvider apiProvider, HandGuideProgramNodeView view, DataModel model, CreationContext context) {
        // The creation context is not passed on, so the contribution cannot tell a newly inserted
        // node from one loaded with a saved program.
        return new HandGuideProgramNodeContribution(apiProvider, view, model);
    }
}
