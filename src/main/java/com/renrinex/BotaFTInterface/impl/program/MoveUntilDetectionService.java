/*
 * Declares the move-until-detection node type: its id, its title, that it takes no children, and
 * how its view and contribution are built. createView picks V5Style or V3Style from the robot
 * software major version and hands it to the view. createNode passes that view and the node's own
 * data model to a new contribution.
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
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/**
 * Registers the leaf move-until-detection node and builds its view and contribution.
 */
public class MoveUntilDetectionService implements
		SwingProgramNodeService<MoveUntilDetectionProgramNodeContribution, MoveUntilDetectionProgramNodeView> {

	@Override
	public String getId() {
		// ActivatorIT looks for this exact id among the registered program node services.
		return "botaMoveUntilDetectionNode";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// A leaf node: the script it writes is complete in itself, with no child nodes under it.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public String getTitle(Locale locale) {
		return "FTS: Move Until Detection";
	}

	@Override
	public MoveUntilDetectionProgramNodeView createView(ViewAPIProvider apiProvider) {
		// Major version 5 and above gets V5Style, every lower version V3Style.
		Style style = apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5 ? new V5Style() : new V3Style();
		return new MoveUntilDetectionProgramNodeView(apiProvider, style);
	}

	@Override
	public MoveUntilDetectionProgramNodeContribution createNode(ProgramAPIProvider apiProvider,
			MoveUntilDetectionProgramNodeView view, DataModel model, CreationContext context) {
		// A new contribution is made for each node, each bound to the data model it is given.
		return new MoveUntilDetectionProgramNodeContribution(apiProvider, view, model, context);
	}
}
