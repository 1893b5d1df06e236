/*
 * Registers a program node with the URCap Swing node service interface under the id
 * botaCompensateNode, and lets it accept child nodes. The host calls createView first, which picks
 * a visual style from the robot software's major version. It then calls createNode, which hands
 * that same view, the node's data model and the creation context to a new
 * CompensationProgramNodeContribution.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.renrinex.BotaFTInterface.impl.V3Style;
import com.renrinex.BotaFTInterface.impl.V5Style;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class CompensationService implements SwingProgramNodeService<CompensationProgramNodeContribution, CompensationProgramNodeView> {
    @Override
    public String getId() {
        return "botaCompensateNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // Children are allowed, so other program nodes can be nested under this one in the program
        // tree.
        configuration.setChildrenAllowed(true);
    }

    @Override
    public String getTitle(Locale locale) {
        return "FTS: Compensate Load";
    }

    @Override
    public CompensationProgramNodeView createView(ViewAPIProvider apiProvider) {
        SystemAPI systemAPI = apiProvider.getSystemAPI();
        // A major version of 5 or later selects V5Style, and anything lower, such as 3, falls back
        // to V3Style.
        Style style = systemAPI.getSoftwareVersion().getMajorVersion() >= 5 ? new V5Style() : new V3Style();

        return new CompensationProgramNodeView(apiProvider, style);
    }

    @Override
    public CompensationProgramNodeContribution createNode(ProgramAPIProvider apiProvider, CompensationProgramNodeView view, DataModel model, CreationContext context) {
        return new CompensationProgramNodeContribution(apiProvider, view, model, context);
    }
}
