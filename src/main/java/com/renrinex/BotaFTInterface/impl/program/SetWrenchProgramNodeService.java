/*
 * Registers the set-wrench program node with the host. It supplies the node id and title, forbids
 * child nodes, and creates the view and the contribution, handing the view and DataModel to the
 * contribution constructor.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class SetWrenchProgramNodeService implements SwingProgramNodeService<SetWrenchProgramNodeContribution, SetWrenchProgramNodeView> {

    public SetWrenchProgramNodeService() {}

    @Override
    public String getId() {
        // The id string the host uses to match program nodes to this service.
        return "botaOffsetNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // Nodes of this type are leaves in the program tree.
        configuration.setChildrenAllowed(false);
    }

    @Override
    public String getTitle(Locale locale) {
        // The locale is ignored; the title is the same text as the contribution's getTitle.
        return "FTS: Set TCP Wrench";
    }

    @Override
    public SetWrenchProgramNodeView createView(ViewAPIProvider apiProvider) {
        return new SetWrenchProgramNodeView(apiProvider);
    }

    @Override
    public SetWrenchProgramNodeContribution createNode(ProgramAPIProvider apiProvider,
                                                       SetWrenchProgramNodeView view,
                                                       DataModel model,
                                                       CreationContext context) {
        // The CreationContext is not used, so new and loaded nodes are built the same way.
        return new SetWrenchProgramNodeContribution(apiProvider, view, model);
    }
}
